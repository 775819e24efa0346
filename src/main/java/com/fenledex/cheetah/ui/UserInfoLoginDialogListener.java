/*
 * Serves as the negative button of UserInfoPerfectClickListener's dialog: it starts the screen
 * from LoginActivity.getIntent with 2 as the argument, then dismisses the dialog.
 */
package com.fenledex.cheetah.ui;

import android.content.DialogInterface;

public final class UserInfoLoginDialogListener implements DialogInterface.OnClickListener {
    public final UserInfoActivity activity;

    public UserInfoLoginDialogListener(UserInfoActivity userInfoActivity) {
        this.activity = userInfoActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.startActivity(LoginActivity.getIntent(activity.activity, 2));
        dialogInterface.dismiss();
    }
}
