/*
 * Registers by mobile number once password and confirmation match: a mismatch shows a toast and
 * stops, otherwise mobile, code and password are copied into the activity and a new
 * MobileRegisterTask starts.
 */
package com.fenledex.cheetah.ui;

import android.view.View;
import android.widget.Toast;

import com.huiguo.faster.R;

public final class RegisterMobileSubmitClickListener implements View.OnClickListener {
    public final RegisterMobileActivity activity;

    public RegisterMobileSubmitClickListener(RegisterMobileActivity registerMobileActivity) {
        this.activity = registerMobileActivity;
    }

    @Override
    public final void onClick(View view) {
        // Only equality is tested, so an empty password with an empty confirmation passes through
        // to the task.
        if (!activity.etPassword.getText().toString().equals(activity.etPasswordConfirm.getText().toString())) {
            Toast.makeText(activity.context, activity.getString(R.string.warm_password_different), Toast.LENGTH_SHORT).show();
        } else {
            activity.mobile = activity.etMobile.getText().toString();
            activity.code = activity.etCode.getText().toString();
            activity.password = activity.etPassword.getText().toString();
            (activity.mobileRegisterTask = activity.new MobileRegisterTask()).execute((Void) null);
        }
    }
}
