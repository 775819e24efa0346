/*
 * Copies the sharing link from the application's shareStatsEntity to the system clipboard and
 * confirms with a copy_success toast; when the entity or its tgurl is null, a click does nothing
 * at all.
 */
package com.fenledex.cheetah.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.fenledex.cheetah.entity.Share2StatsEntity;
import com.huiguo.faster.R;

public final class Share2CopyLinkClickListener implements View.OnClickListener {
    public final Share2Activity activity;

    public Share2CopyLinkClickListener(Share2Activity share2Activity) {
        this.activity = share2Activity;
    }

    @Override
    public final void onClick(View view) {
        Share2StatsEntity shareStatsEntity = activity.application.shareStatsEntity;
        // Both null checks guard the read of tgurl; the clip is labelled "text" and holds tgurl
        // unchanged, with nothing appended.
        if (shareStatsEntity != null && shareStatsEntity.tgurl != null) {
            ((ClipboardManager) activity.activity.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("text", activity.application.shareStatsEntity.tgurl));
            Activity context = activity.activity;
            Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
        }
    }
}
