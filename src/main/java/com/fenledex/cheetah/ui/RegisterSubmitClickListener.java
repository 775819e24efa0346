/*
 * Requires the agreement box to be checked and the two password fields to match, showing a toast
 * for the first check that fails; otherwise account, code and password are stored and a new
 * RegisterTask runs.
 */
package com.fenledex.cheetah.ui;

import android.view.View;
import android.widget.Toast;

import com.huiguo.faster.R;

public final class RegisterSubmitClickListener implements View.OnClickListener {
    public final RegisterActivity activity;

    public RegisterSubmitClickListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final void onClick(View view) {
        // The order of the checks decides the feedback: when both fail, only the agreement toast
        // is shown.
        if (!activity.cbAgree.isChecked()) {
            Toast.makeText(activity.context, "\u63a5\u53d7\u534f\u8bae\u518d\u6ce8\u518c", Toast.LENGTH_SHORT).show();
        } else if (!activity.etPassword.getText().toString().equals(activity.etPasswordConfirm.getText().toString())) {
            Toast.makeText(activity.context, activity.getString(R.string.warm_password_different), Toast.LENGTH_SHORT).show();
        } else {
            activity.account = activity.etAccount.getText().toString();
            activity.code = activity.etCode.getText().toString();
            activity.password = activity.etPassword.getText().toString();
            (activity.registerTask = activity.new RegisterTask()).execute(new Object[]{null});
        }
    }
}
