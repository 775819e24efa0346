/*
 * Finishes the held LoginActivity on each click, closing the login screen without attempting a
 * login.
 */
package com.fenledex.cheetah.ui;

import android.view.View;

public final class LoginBackClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginBackClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
