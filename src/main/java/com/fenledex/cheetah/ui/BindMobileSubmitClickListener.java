/*
 * Reads the mobile number and code into the activity, then starts a fresh BindMobileTask stored in
 * bindMobileTask; a repeated click starts another task and replaces that reference.
 */
package com.fenledex.cheetah.ui;

import android.view.View;

public final class BindMobileSubmitClickListener implements View.OnClickListener {
    public final BindMobileActivity activity;

    public BindMobileSubmitClickListener(BindMobileActivity bindMobileActivity) {
        this.activity = bindMobileActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.mobile = activity.etMobile.getText().toString();
        activity.code = activity.etCode.getText().toString();
        (activity.bindMobileTask = activity.new BindMobileTask()).execute(new Object[]{null});
    }
}
