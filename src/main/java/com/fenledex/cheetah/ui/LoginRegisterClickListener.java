/*
 * Starts RegisterActivity, then finishes the login screen, so unlike the find-password link, login
 * does not stay open behind registration.
 */
package com.fenledex.cheetah.ui;

import android.content.Intent;
import android.view.View;

public final class LoginRegisterClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginRegisterClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity.context, RegisterActivity.class));
        activity.finish();
    }
}
