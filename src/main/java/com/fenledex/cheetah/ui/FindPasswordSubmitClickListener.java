/*
 * Validates a password reset before starting it: a mismatch between password and confirmation
 * shows a toast and stops, otherwise account, code and password go into the activity and a new
 * ResetPasswordTask runs.
 */
package com.fenledex.cheetah.ui;

import android.view.View;
import android.widget.Toast;

import com.huiguo.faster.R;

public final class FindPasswordSubmitClickListener implements View.OnClickListener {
    public final FindPasswordActivity activity;

    public FindPasswordSubmitClickListener(FindPasswordActivity findPasswordActivity) {
        this.activity = findPasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        // The comparison is exact, so "abc" against "abc " differs and shows the toast, while two
        // empty fields match and pass.
        if (!activity.etPassword.getText().toString().equals(activity.etPasswordConfirm.getText().toString())) {
            Toast.makeText(activity.activity, activity.getString(R.string.warm_password_different), Toast.LENGTH_SHORT).show();
        } else {
            activity.account = activity.etAccount.getText().toString();
            activity.code = activity.etCode.getText().toString();
            activity.password = activity.etPassword.getText().toString();
            (activity.resetPasswordTask = activity.new ResetPasswordTask()).execute((String) null);
        }
    }
}
