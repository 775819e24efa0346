package com.fenledex.cheetah.ui;

import android.view.View;

/**
 * Requests a code for the mobile number. The code and password are read only when submitting.
 */
public final class RegisterMobileBindGetCodeClickListener implements View.OnClickListener {
    public final RegisterMobileBindActivity activity;

    public RegisterMobileBindGetCodeClickListener(RegisterMobileBindActivity registerMobileBindActivity) {
        this.activity = registerMobileBindActivity;
    }

    @Override
    public final void onClick(View view) {
        // A new code may only be requested once the countdown has run out
        if (activity.time <= 0) {
            activity.mobile = activity.etMobile.getText().toString();
            (activity.getCodeTask = activity.new GetCodeTask()).execute((Void) null);
        }
    }
}
