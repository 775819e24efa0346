/*
 * Logs in from the account-switch screen: copies account and password into the activity and starts
 * a new UserLoginTask stored in userLoginTask, with no check on the input.
 */
package com.fenledex.cheetah.ui;

import android.view.View;

public final class SwitchAccountLoginClickListener implements View.OnClickListener {
    public final SwitchAccountActivity activity;

    public SwitchAccountLoginClickListener(SwitchAccountActivity switchAccountActivity) {
        this.activity = switchAccountActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.account = activity.etAccount.getText().toString();
        activity.password = activity.etPassword.getText().toString();
        (activity.userLoginTask = activity.new UserLoginTask()).execute(new Object[]{null});
    }
}
