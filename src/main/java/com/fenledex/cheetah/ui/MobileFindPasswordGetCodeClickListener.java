package com.fenledex.cheetah.ui;

import android.view.View;

/**
 * Requests a code for the typed mobile number. The code and password fields are read only on
 * submit.
 */
public final class MobileFindPasswordGetCodeClickListener implements View.OnClickListener {
    public final MobileFindPasswordActivity activity;

    public MobileFindPasswordGetCodeClickListener(MobileFindPasswordActivity mobileFindPasswordActivity) {
        this.activity = mobileFindPasswordActivity;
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
