/*
 * Shows a cancelable dialog built from the send-to-Telegram layout over the adapter's line
 * activity, using the share_dialog theme and the reward_dialog_anim window animations.
 */
package com.fenledex.cheetah.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.fenledex.cheetah.ui.LineActivity;
import com.huiguo.faster.R;

public final class LinePrivateTelegramClickListener implements View.OnClickListener {
    public final LinePrivateListAdapter adapter;

    public LinePrivateTelegramClickListener(LinePrivateListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        LineActivity lineListActivity = adapter.lineListActivity;
        Dialog dialog = new Dialog(lineListActivity, R.style.share_dialog);
        View contentView = LayoutInflater.from(lineListActivity).inflate(R.layout.dialog_send_to_telegram, null);
        dialog.addContentView(contentView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView qrCodeView = contentView.findViewById(R.id.iv_qrcode);
        dialog.setContentView(contentView);
        // With this set, the back key closes the dialog.
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        // The animation is set on the window of the dialog that is already showing.
        window.setWindowAnimations(R.style.reward_dialog_anim);
        // Passing the window's own attributes back to setAttributes applies them again to the
        // shown window.
        window.setAttributes(window.getAttributes());
    }
}
