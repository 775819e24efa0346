/*
 * Shows the user's promotion QR code and account expiry text, with save and copy buttons whose
 * listener classes receive this activity. The QR code encodes promoteUrl followed directly by the
 * user's invitation code and is built once in onCreate.
 */
package com.fenledex.cheetah.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.zxing.WriterException;
import com.huiguo.faster.R;

public class ShareActivity extends BaseActivity {
    public ImageView imgBack;
    public TextView tvShareList;
    public ImageView imgQRCode;
    public TextView tvOverTime;
    public Button btnSave;
    public Button btnCopy;
    public String savePath;
    public Bitmap qrCode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        imgBack = findViewById(R.id.img_back);
        tvShareList = findViewById(R.id.tv_share_list);
        imgQRCode = findViewById(R.id.img_qrcode);
        tvOverTime = findViewById(R.id.tv_over_time);
        btnSave = findViewById(R.id.btn_save);
        btnCopy = findViewById(R.id.btn_copy);

        imgBack.setOnClickListener(v -> finish());
        tvShareList.setOnClickListener(v -> {
            openActivity(ShareListActivity.class);
        });
        btnSave.setOnClickListener(new ShareSaveQrClickListener(this));

        btnCopy.setOnClickListener(new ShareCopyLinkClickListener(this));


        if (application.userEntity != null) {
            // The label is the line_over_time_desc string followed directly by userOverTime, with
            // no separator added.
            tvOverTime.setText(getString(R.string.line_over_time_desc) + application.userEntity.userOverTime);
        }
        // Without a promote URL or a user no code is generated and the image is left as laid out.
        if (application.configEntity.promoteUrl != null && application.userEntity != null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // The code is square at 60% of the screen width; for example a width of 1080 px gives
            // 648 by 648.
            width = (int) (width * 0.6);
            int height = width;
            // The app logo bitmap is passed to createQRCode together with the content and size.
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
            try {
                qrCode = SafeParcelWriter.createQRCode(
                        application.configEntity.promoteUrl + application.userEntity.invitationCode,
                        width,
                        height,
                        logoBitmap
                );
            } catch (WriterException e) {
                // If encoding fails, qrCode stays null and the image keeps whatever the layout
                // gave it.
                e.printStackTrace();
            }
            if (null != qrCode) {
                imgQRCode.setImageBitmap(qrCode);
            }
        }
    }
}
