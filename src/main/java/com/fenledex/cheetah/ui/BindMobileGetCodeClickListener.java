package com.fenledex.cheetah.ui;

import android.view.View;

/**
 * Starts a code request for the typed mobile number. Only the number is captured; the code is read
 * later on submit.
 */
public final class BindMobileGetCodeClickListener implements View.OnClickListener {
    public final BindMobileActivity activity;

    public BindMobileGetCodeClickListener(BindMobileActivity bindMobileActivity) {
        this.activity = bindMobileActivity;
    }

    @Override
    public final void onClick(View view) {
        // A new code may only be requested once the countdown has run out
        if (activity.time <= 0) {
            activity.mobile = activity.etMobile.getText().toString();
            (activity.getCodeTask = activity.new GetCodeTask()).execute(new Object[]{null});
        }
    }
}
