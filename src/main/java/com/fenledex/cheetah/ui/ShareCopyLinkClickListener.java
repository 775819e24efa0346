package com.fenledex.cheetah.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BaseActivity baseActivity = activity;
        // Nothing is copied without a promoteUrl or a user; configEntity must already be non-null.
        // The code is appended directly, so "…?c=" plus "X1" copies "…?c=X1".
        if (baseActivity.application.configEntity.promoteUrl != null && baseActivity.application.userEntity != null) {
            ((ClipboardManager) baseActivity.activity.getSystemService("clipboard"))
                    .setPrimaryClip(ClipData.newPlainText("text",
                    baseActivity.application.configEntity.promoteUrl + baseActivity.application.userEntity.invitationCode));
            Activity context = baseActivity.activity;
            Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
        }
    }
}
