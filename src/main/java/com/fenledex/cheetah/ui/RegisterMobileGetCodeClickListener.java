package com.fenledex.cheetah.ui;

import android.view.View;

/**
 * Requests a code for the typed mobile number. Clicks are ignored while the countdown is still
 * positive.
 */
public final class RegisterMobileGetCodeClickListener implements View.OnClickListener {
    public final RegisterMobileActivity activity;

    public RegisterMobileGetCodeClickListener(RegisterMobileActivity registerMobileActivity) {
        this.activity = registerMobileActivity;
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
