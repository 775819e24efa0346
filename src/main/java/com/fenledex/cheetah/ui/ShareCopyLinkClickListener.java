package com.fenledex.cheetah.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.huiguo.faster.R;

/**
 * Copies the promotion link built from the config URL and the user's invitation code.
 */
public final class ShareCopyLinkClickListener implements View.OnClickListener {
    public final ShareActivity activity;

    public ShareCopyLinkClickListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override
    public final void onClick(View view) {
        // Nothing is copied without a promoteUrl or a user; configEntity must already be non-null.
        // The code is appended directly, so "…?c=" plus "X1" copies "…?c=X1".
        if (activity.application.configEntity.promoteUrl != null && activity.application.userEntity != null) {
            ((ClipboardManager) activity.activity.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("text",
                    activity.application.configEntity.promoteUrl + activity.application.userEntity.invitationCode));
            Activity context = activity.activity;
            Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
        }
    }
}
