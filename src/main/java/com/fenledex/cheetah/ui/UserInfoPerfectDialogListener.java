/*
 * Acts as the positive button of UserInfoPerfectClickListener's dialog: it opens
 * PerfectInfoActivity from the UserInfoActivity and then dismisses the dialog, without finishing
 * UserInfoActivity.
 */
package com.fenledex.cheetah.ui;

import android.content.DialogInterface;
import android.content.Intent;

public final class UserInfoPerfectDialogListener implements DialogInterface.OnClickListener {
    public final UserInfoActivity activity;

    public UserInfoPerfectDialogListener(UserInfoActivity userInfoActivity) {
        this.activity = userInfoActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.startActivity(new Intent(activity.activity, PerfectInfoActivity.class));
        dialogInterface.dismiss();
    }
}
