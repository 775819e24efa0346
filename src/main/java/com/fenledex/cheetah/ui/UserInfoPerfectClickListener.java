/*
 * Chooses between going straight to login and first prompting the user to complete their profile,
 * depending on whether the application's userEntity has a non-empty email.
 */
package com.fenledex.cheetah.ui;

import android.text.TextUtils;
import android.view.View;

import com.fenledex.cheetah.dialog.DialogOkCancel;
import com.fenledex.cheetah.entity.UserEntity;
import com.huiguo.faster.R;

public final class UserInfoPerfectClickListener implements View.OnClickListener {
    public final UserInfoActivity activity;

    public UserInfoPerfectClickListener(UserInfoActivity userInfoActivity) {
        this.activity = userInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        UserEntity userEntity = activity.application.userEntity;
        // TextUtils.isEmpty treats null and "" alike, so an email of "" or null, or no userEntity
        // at all, leads to the dialog.
        if (userEntity != null && !TextUtils.isEmpty(userEntity.email)) {
            // This is the same call UserInfoLoginDialogListener makes, so both routes end at the
            // same login screen.
            activity.startActivity(LoginActivity.getIntent(activity.activity, 2));
        } else {
            // Without an e-mail the user is asked to complete the profile first
            DialogOkCancel.Builder builder = new DialogOkCancel.Builder(activity.activity);
            // Both button listeners set below dismiss the dialog right after starting their
            // screen.
            builder.title = activity.getString(R.string.sweet_tip);
            builder.content = activity.getString(R.string.please_perfect_info);
            builder.positiveButtonText = activity.getString(R.string.perfect_immediately);
            builder.positiveButtonClickListener = new UserInfoPerfectDialogListener(activity);
            builder.negativeButtonText = activity.getString(R.string.switch_continue);
            builder.negativeButtonClickListener = new UserInfoLoginDialogListener(activity);
            builder.cancelAble = false;
            builder.create().show();
        }
    }
}
