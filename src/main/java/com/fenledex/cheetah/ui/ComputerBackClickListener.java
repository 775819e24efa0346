/*
 * Finishes the held ComputerActivity on each click of the view it is attached to; no state is
 * saved first.
 */
package com.fenledex.cheetah.ui;

import android.view.View;

public final class ComputerBackClickListener implements View.OnClickListener {
    public final ComputerActivity activity;

    public ComputerBackClickListener(ComputerActivity computerActivity) {
        this.activity = computerActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
