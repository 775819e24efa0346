/*
 * Saves the remember checkbox under the "remember" key through sharedPreferencesHelper, copies
 * account and password into the activity, then starts a new UserLoginTask.
 */
package com.fenledex.cheetah.ui;

import android.view.View;

public final class LoginSubmitClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginSubmitClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        // The preference is written on every attempt, before the login outcome is known.
        activity.sharedPreferencesHelper.put("remember", activity.cbRemember.isChecked());
        activity.account = activity.etAccount.getText().toString();
        activity.password = activity.etPassword.getText().toString();
        (activity.userLoginTask = activity.new UserLoginTask()).execute((Void) null);
    }
}
