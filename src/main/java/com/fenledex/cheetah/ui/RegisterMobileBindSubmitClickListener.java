/*
 * Starts binding a mobile number after checking that password and confirmation match; the toast
 * uses the activity's context field, and on success mobile, code and password go into the activity
 * before a new BindMobileTask runs.
 */
package com.fenledex.cheetah.ui;

import android.view.View;
import android.widget.Toast;

import com.huiguo.faster.R;

public final class RegisterMobileBindSubmitClickListener implements View.OnClickListener {
    public final RegisterMobileBindActivity activity;

    public RegisterMobileBindSubmitClickListener(RegisterMobileBindActivity registerMobileBindActivity) {
        this.activity = registerMobileBindActivity;
    }

    @Override
    public final void onClick(View view) {
        // No agreement checkbox is consulted here, unlike RegisterBindSubmitClickListener.
        if (!activity.etPassword.getText().toString().equals(activity.etPasswordConfirm.getText().toString())) {
            Toast.makeText(activity.context, activity.getString(R.string.warm_password_different), Toast.LENGTH_SHORT).show();
        } else {
            activity.mobile = activity.etMobile.getText().toString();
            activity.code = activity.etCode.getText().toString();
            activity.password = activity.etPassword.getText().toString();
            (activity.bindMobileTask = activity.new BindMobileTask()).execute((Void) null);
        }
    }
}
