/*
 * Copies the mail and code fields into the activity, then starts a new BindMailTask and keeps it
 * in bindMailTask; neither input is checked here.
 */
package com.fenledex.cheetah.ui;

import android.view.View;

public final class BindMailSubmitClickListener implements View.OnClickListener {
    public final BindMailActivity activity;

    public BindMailSubmitClickListener(BindMailActivity bindMailActivity) {
        this.activity = bindMailActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.mail = activity.etMail.getText().toString();
        activity.code = activity.etCode.getText().toString();
        (activity.bindMailTask = activity.new BindMailTask()).execute(new Object[]{null});
    }
}
