/*
 * Shows the third-party payment value from the application's pay entity as a QR code built with
 * the app logo. The user can save it as a JPEG on external storage and then open it in the named
 * pay app. onCreate builds the bitmap once into qrCode. The save button shows a notice when the
 * value is "undefined"; otherwise it checks the storage permissions, asks for them with request
 * code 12, and saves either at once or from onRequestPermissionsResult after they are granted.
 * Leaving the screen by back sets RESULT_OK.
 */
package com.fenledex.cheetah.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenledex.cheetah.dialog.DialogOkCancel;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.zxing.WriterException;
import com.huiguo.faster.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成扫码付款的二维码
 */

public class GeneratePayQRCodeActivity extends BaseActivity {

    public ImageView imgBack;
    public ImageView imgQRCode;
    public TextView tvSaveHelp;
    public Button btnSaveQRCode;

    /** 支付二维码图片*/
    public Bitmap qrCode = null;

    /** 支付二维码图片存储路径*/
    public  String savePath;

    @Override
    public void onBackPressed() {
        // Both back paths, here and in onKeyDown, set RESULT_OK, before the screen finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generate_pay_qrcode);

        imgBack = findViewById(R.id.img_back);
        imgQRCode = findViewById(R.id.img_pay_qrcode);
        tvSaveHelp = findViewById(R.id.tv_help_save);
        btnSaveQRCode = findViewById(R.id.btn_save_qrcode);

        imgBack.setOnClickListener(v -> {
            onBackPressed();
        });

        btnSaveQRCode.setOnClickListener(v -> {
            // The exact text "undefined" gets an information dialog instead of a save. A null
            // value passes this check, and the save then fails because no bitmap was built.
            if ("undefined".equals(application.thirdPayEntity.value)){

                DialogOkCancel.Builder builder = new DialogOkCancel.Builder(activity);
                builder.setTitle(R.string.notify);
                builder.content = getString(R.string.start_download_and_recognize);
                builder.setPositiveButton(R.string.sure, (dialog, which) -> {
                    dialog.dismiss();
                });

                DialogOkCancel domainDialog = builder.create();
                domainDialog.show();

            }else {
                // Both write and read storage must be granted before saving. If either one is
                // missing, both are requested and the save continues in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(GeneratePayQRCodeActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(GeneratePayQRCodeActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},12);
                }else {

                    startSaveQRCode();
                }

            }

        });

        Intent intent = getIntent();
        if (intent != null){
            String payName = intent.getStringExtra("payName");
            // Without the "payName" extra, the string concatenation inserts the text "null".
            tvSaveHelp.setText("将付款码保存到手机中，然后通过打开"+payName+"来识别付款码，完成支付");
        }

        if (application.thirdPayEntity.value != null){
            // The QR side is 80% of the display width. For example, a 1080 px wide display gives
            // (int) 864.0 = 864 px for both width and height.
            int qrCodeSize = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.8);
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.logo);
            // On an encoding error qrCode stays null, the image view keeps its layout content, and
            // a later save reports failure.
            try {
                qrCode = SafeParcelWriter.createQRCode(application.thirdPayEntity.value,
                        qrCodeSize,qrCodeSize,logoBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            if (qrCode != null){
                imgQRCode.setImageBitmap(qrCode);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 12:
                // Only the first result decides, which is the write permission in the order it was
                // requested. An empty result array, as when the request is interrupted, counts as
                // refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSaveQRCode();
                } else {
                    Toast.makeText(activity, "请打开存储卡读写权限",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 保存二维码
     */
    public void startSaveQRCode(){
        boolean success = false;
        // Saving needs both a bitmap and mounted external storage. Otherwise success stays false
        // and the failure toast is shown.
        if (qrCode != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The path is always the same file, so each save replaces the previous image.
            savePath = Environment.getExternalStorageDirectory().getPath()+"/ABC/PayQRCode.jpg";
            File file = new File(savePath);
            FileOutputStream fos = null;
            try {
                // mkdirs creates the ABC folder on first use. FileOutputStream then truncates any
                // existing file before writing.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                // A failed write returns false; it ends in the catch below like an IOException.
                if (!qrCode.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    throw new IOException("QR code not written");
                }
                fos.flush();
                // success is set only after the whole JPEG has been written and flushed.
                success = true;
                // The media-scanner broadcast asks the system to index the new file so that
                // gallery apps can list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path. A close error is only logged and does not
                // change success.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if(success){
            DialogOkCancel.Builder builder = new DialogOkCancel.Builder(activity);
            builder.setTitle(R.string.sweet_tip);
            builder.content = "付款码已经保存成功，保存路径："+savePath;
            builder.setPositiveButton(R.string.i_know, (dialog, which) -> {
                dialog.dismiss();
            });

            DialogOkCancel domainDialog = builder.create();
            domainDialog.show();
        }else{
            Toast.makeText(activity, "付款码保存失败",Toast.LENGTH_SHORT).show();
        }
    }
}
