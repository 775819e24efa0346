/*
 * Guards registration in two steps: an unchecked agreement box and then a password mismatch each
 * show a toast and stop; only when both pass are account, code and password stored and a new
 * RegisterBindTask started.
 */
package com.fenledex.cheetah.ui;

import android.view.View;
import android.widget.Toast;

import com.huiguo.faster.R;

public final class RegisterBindSubmitClickListener implements View.OnClickListener {
    public final RegisterBindActivity activity;

    public RegisterBindSubmitClickListener(RegisterBindActivity registerBindActivity) {
        this.activity = registerBindActivity;
    }

    @Override
    public final void onClick(View view) {
        // The agreement is checked first, so with the box unchecked and the passwords mismatched,
        // only this toast appears.
        if (!activity.cbAgree.isChecked()) {
            Toast.makeText(activity.activity, "\u63a5\u53d7\u534f\u8bae\u518d\u6ce8\u518c", Toast.LENGTH_SHORT).show();
        } else if (!activity.etPassword.getText().toString().equals(activity.etPasswordConfirm.getText().toString())) {
            Toast.makeText(activity.activity, activity.getString(R.string.warm_password_different), Toast.LENGTH_SHORT).show();
        } else {
            activity.account = activity.etAccount.getText().toString();
            activity.code = activity.etCode.getText().toString();
            activity.password = activity.etPassword.getText().toString();
            (activity.registerBindTask = activity.new RegisterBindTask()).execute(new Object[]{null});
        }
    }
}
