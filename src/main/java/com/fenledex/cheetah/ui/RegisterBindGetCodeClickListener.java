package com.fenledex.cheetah.ui;

import android.view.View;

/**
 * Requests a code for the account field, ignoring clicks while time is positive. The code itself
 * is read on submit.
 */
public final class RegisterBindGetCodeClickListener implements View.OnClickListener {
    public final RegisterBindActivity activity;

    public RegisterBindGetCodeClickListener(RegisterBindActivity registerBindActivity) {
        this.activity = registerBindActivity;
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
