package com.fenledex.cheetah.ui;

import android.view.View;

/**
 * Requests a code for the account field, which the submit listener reads again into the same
 * activity field.
 */
public final class FindPasswordGetCodeClickListener implements View.OnClickListener {
    public final FindPasswordActivity activity;

    public FindPasswordGetCodeClickListener(FindPasswordActivity findPasswordActivity) {
        this.activity = findPasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        // A new code may only be requested once the countdown has run out
        if (activity.time <= 0) {
            // Only the account is captured here; code and password wait until submit.
            activity.account = activity.etAccount.getText().toString();
            (activity.getCodeTask = activity.new GetCodeTask()).execute((String) null);
        }
    }
}
