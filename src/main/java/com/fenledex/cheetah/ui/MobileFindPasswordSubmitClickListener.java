/*
 * Checks that password and confirmation match: if they do not, a toast is shown and nothing else
 * happens; otherwise mobile, code and password are copied into the activity and a new
 * MobileResetPasswordTask runs.
 */
package com.fenledex.cheetah.ui;

import android.view.View;
import android.widget.Toast;

import com.huiguo.faster.R;

public final class MobileFindPasswordSubmitClickListener implements View.OnClickListener {
    public final MobileFindPasswordActivity activity;

    public MobileFindPasswordSubmitClickListener(MobileFindPasswordActivity mobileFindPasswordActivity) {
        this.activity = mobileFindPasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        // Both sides are compared as plain strings, so "Pass1" and "pass1" count as different.
        if (!activity.etPassword.getText().toString().equals(activity.etPasswordConfirm.getText().toString())) {
            Toast.makeText(activity.activity, activity.getString(R.string.warm_password_different), Toast.LENGTH_SHORT).show();
        } else {
            activity.mobile = activity.etMobile.getText().toString();
            activity.code = activity.etCode.getText().toString();
            activity.password = activity.etPassword.getText().toString();
            (activity.mobileResetPasswordTask = activity.new MobileResetPasswordTask()).execute((Void) null);
        }
    }
}
