/*
 * Writes the activity's qrCode bitmap to a file and reports back; a single saved flag, set only
 * after the file is written and the scan broadcast sent, picks between a failure toast and a
 * dialog naming savePath.
 */
package com.fenledex.cheetah.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.fenledex.cheetah.dialog.DialogOkCancel;
import com.huiguo.faster.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ShareSaveQrClickListener implements View.OnClickListener {
    public final ShareActivity activity;

    public ShareSaveQrClickListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override
    public final void onClick(View view) {
        boolean saved = false;
        // Write the QR code to external storage and let the media scanner pick it up
        if (activity.qrCode != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // savePath is assigned only on this branch, so a null bitmap or unmounted storage
            // leaves any earlier savePath as it was.
            activity.savePath = Environment.getExternalStorageDirectory().getPath() + "/ABC/ShareQRCode.jpg";
            File file = new File(activity.savePath);
            FileOutputStream stream = null;
            try {
                // The results of mkdirs and createNewFile are ignored; if the file still cannot be
                // opened, FileOutputStream throws FileNotFoundException, an IOException the catch
                // handles.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // The stream is opened without append, so each save replaces the previous
                // ShareQRCode.jpg.
                stream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting.
                // A failed write returns false; it ends in the catch below like an IOException.
                if (!activity.qrCode.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    throw new IOException("QR code not written");
                }
                stream.flush();
                // The broadcast is sent only after compress and flush have both returned without
                // error.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                activity.sendBroadcast(intent);
                // saved is set last, so an IOException at any earlier step leaves it false and
                // leads to the failure toast.
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // stream stays null if opening failed, so close is attempted only on an opened
                // stream; a failure while closing is just logged and does not change saved.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!saved) {
            Toast.makeText(activity.activity, "\u4e8c\u7ef4\u7801\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
        } else {
            DialogOkCancel.Builder builder = new DialogOkCancel.Builder(activity.activity);
            builder.setTitle(R.string.sweet_tip);
            builder.content = "\u4e8c\u7ef4\u7801\u5df2\u7ecf\u4fdd\u5b58\u6210\u529f\uff0c\u4fdd\u5b58\u8def\u5f84\uff1a"
                    + activity.savePath;
            builder.setPositiveButton(R.string.i_know, ShareDismissClickListener.INSTANCE);
            builder.create().show();
        }
    }
}
