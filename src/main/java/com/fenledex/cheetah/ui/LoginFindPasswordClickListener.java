/*
 * Opens FindPasswordActivity, building the intent from the activity's context field; the login
 * screen is not finished and remains open.
 */
package com.fenledex.cheetah.ui;

import android.content.Intent;
import android.view.View;

public final class LoginFindPasswordClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginFindPasswordClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity.context, FindPasswordActivity.class));
    }
}
