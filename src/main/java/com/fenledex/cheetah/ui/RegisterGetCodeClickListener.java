package com.fenledex.cheetah.ui;

import android.view.View;

/**
 * Requests a code for the account field. Clicks are ignored while the registration countdown runs.
 */
public final class RegisterGetCodeClickListener implements View.OnClickListener {
    public final RegisterActivity activity;

    public RegisterGetCodeClickListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final void onClick(View view) {
        // A new code may only be requested once the countdown has run out
        if (activity.time <= 0) {
            activity.account = activity.etAccount.getText().toString();
            (activity.getCodeTask = activity.new GetCodeTask()).execute(new Object[]{null});
        }
    }
}
