/*
 * Decides what a withdraw tap does from the configEntity and userEntity held on MainApplication:
 * it either shows a tip dialog or goes straight to the withdraw screen.
 */
package com.fenledex.cheetah.ui;

import android.content.Intent;
import android.view.View;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.dialog.DialogOkCancel;
import com.huiguo.faster.R;

public final class Share2CheckWithdrawClickListener implements View.OnClickListener {
    public final Share2Activity activity;

    public Share2CheckWithdrawClickListener(Share2Activity share2Activity) {
        this.activity = share2Activity;
    }

    @Override
    public final void onClick(View view) {
        MainApplication application = activity.application;
        // When both config and user are loaded, the next step is left to RegisterCheckClickListener. If
        // either is null, Share2WithdrawActivity opens without the tip.
        if (application.configEntity != null && application.userEntity != null) {
            // Only a positive button is set on this builder, wired to RegisterCheckClickListener
            // with the same Share2Activity; no negative button or listener is given.
            DialogOkCancel.Builder builder = new DialogOkCancel.Builder(activity.activity);
            builder.setTitle(R.string.sweet_tip);
            builder.setContent(R.string.user_withdraw_tip);
            builder.setPositiveButton(R.string.btn_sure, new RegisterCheckClickListener(activity));
            builder.create().show();
        } else {
            // Share2Activity is not finished here, so it stays open below the withdraw screen.
            activity.startActivity(new Intent(activity.activity, Share2WithdrawActivity.class));
        }
    }
}
