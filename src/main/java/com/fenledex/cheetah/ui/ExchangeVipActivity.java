/*
 * Lets the user type or scan a VIP exchange code and asks the server about it without redeeming
 * it. The scan link checks the camera permission, asking for it under request code 7 if needed,
 * then opens the zxing scanner under request code 5; the decoded text is written into the input
 * box. The confirm button copies the box into exchangeCode and runs ExchangeVipTask, which posts
 * the code on a worker thread and turns the reply into a message code for the main-thread handler.
 * On success the returned card details are stored on application.exchangeVipEntity before
 * ExchangeVipSubmitActivity is opened, and that screen reads them from there.
 */
package com.fenledex.cheetah.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.transition.ViewGroupUtilsApi14;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.fenledex.cheetah.entity.ExchangeVipResponseEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.google.gson.Gson;
import com.huiguo.faster.R;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 兑换会员界面：输入或扫描兑换码并查询兑换信息
 */
public class ExchangeVipActivity extends BaseActivity {
    public ImageView imgBack;
    public TextView tvScan;
    public EditText etExchangeCode;
    public Button btnConfirm;

    /**
     * Set from the input box on each confirm click and read by ExchangeVipTask.doInBackground as
     * the cardnumber form value, so the worker thread never reads the EditText itself.
     */
    public String exchangeCode;

    // 定义ExchangeVipTask对象
    public ExchangeVipTask exchangeVipTask;
    // 定义Dialog对象
    public Dialog waitDialog;

    /**
     * The loading dialog is created before any listener is wired, because both task callbacks call
     * waitDialog and would fail if it were still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_vip);
        // 获取Dialog对象
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
        // 初始化控件
        imgBack = findViewById(R.id.img_back);
        tvScan = findViewById(R.id.tv_scan);
        etExchangeCode = findViewById(R.id.et_exchange_code);
        btnConfirm = findViewById(R.id.btn_confirm);
        // 为控件设置事件监听
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 申请摄像权限，已授权则直接扫描二维码
                if (ContextCompat.checkSelfPermission(ExchangeVipActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult under the same request code
                    // 7, which opens the scanner only if the permission was granted.
                    ActivityCompat.requestPermissions(ExchangeVipActivity.this,
                            new String[]{Manifest.permission.CAMERA}, 7);
                } else {
                    startCaptureActivityForResult();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeCode = etExchangeCode.getText().toString();
                // A new task is made on every click because an AsyncTask instance can be executed
                // only once.
                exchangeVipTask = new ExchangeVipTask();
                exchangeVipTask.execute((Void) null);
            }
        });
    }

    /**
     * 启动zxing并获取二维码转码信息
     */
    public final void startCaptureActivityForResult() {
        // Opens the zxing scanner with barcode decoding, album picking, flashlight, beep and
        // vibration enabled and a full-screen scan area.
        Intent intent = new Intent(activity, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setShowbottomLayout(true);
        config.setPlayBeep(true);
        config.setShake(true);
        config.setShowAlbum(true);
        config.setShowFlashLight(true);
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        // 把按钮颜色改成与主题色一致，界面会更好看
        config.setReactColor(R.color.colorPrimary);
        // 扫描框颜色
        config.setFrameLineColor(R.color.colorWhite);
        // 打开全屏扫码
        config.setFullScreenScan(true);
        intent.putExtra("zxingConfig", config);
        // Request code 5 must match the check in onActivityResult, or the scanned text is never
        // copied into the input box.
        startActivityForResult(intent, 5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returns data reaches the box; a cancelled scan leaves the
        // typed code unchanged. The decoded text from the "codedContent" extra replaces whatever
        // was typed and is sent on the next confirm.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                    etExchangeCode.setText(content);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and shows the permission toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureActivityForResult();
            } else {
                Toast.makeText(activity, getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class ExchangeVipTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts; onPostExecute and onCancelled
            // both dismiss it.
            waitDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // 初始化AlcedoService对象
            AlcedoService alcedoService = application.alcedoService;
            // With no service, nothing is sent and no message is posted, so the dialog just closes
            // without a toast.
            if (alcedoService != null) {
                // 查询兑换码信息（sumbit=0）
                String cardnumber = exchangeCode;

                // The message is obtained before the request so its what field can be overwritten
                // with 93 to 96 below; the handler also covers 20, 3 and 1, which this method
                // never sets.
                Message msg = GeneratedOutlineSupport.outline1(alcedoService);
                // ExchangeVipSubmitActivity sends this same endpoint and form with sumbit set to 1
                // to redeem the card.
                StringBuilder urlBuilder = new StringBuilder().append(alcedoService.application.serverDomain)
                        .append("?p=hgr&c=1&t=user_exchangevip&lang=");
                String url = GeneratedOutlineSupport.outline5(alcedoService.application, urlBuilder);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                OkHttpClient client = GeneratedOutlineSupport.outline26(alcedoService, clientBuilder, clientBuilder);
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("AccessKey", alcedoService.application.userEntity.accessKey);
                Call call = GeneratedOutlineSupport.outline22(url,
                        GeneratedOutlineSupport.outline25(formBuilder, "cardnumber", cardnumber, "sumbit", "0"),
                        client);
                Response response = null;
                try {
                    // call.execute() blocks until the reply arrives, which is why this runs in
                    // doInBackground.
                    response = call.execute();
                    if (response.isSuccessful()) {
                        // The body is decrypted first; passing it through JSONObject makes a reply
                        // that is not JSON throw JSONException, mapped to 95, before Gson reads
                        // it.
                        String result = ViewGroupUtilsApi14.decrypt(response.body().string());
                        try {
                            String json = new JSONObject(result).toString();
                            ExchangeVipResponseEntity entity = new Gson()
                                    .fromJson(json, ExchangeVipResponseEntity.class);
                            // Server code 1 means the card was found; its details go onto the
                            // shared application object because the next screen reads them there
                            // rather than from an Intent extra.
                            if (1 == entity.code) {
                                msg.what = 93;
                                alcedoService.application.exchangeVipEntity = entity.exchangeVipEntity;
                            } else {
                                // Any other server code carries the server's own text under "msg"
                                // for the handler to show.
                                msg.what = 94;
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", entity.msg);
                                msg.setData(bundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg.what = 95;
                        }
                    } else {
                        // A non-success HTTP status and an IOException both map to 96, so the user
                        // sees the same access error for either.
                        msg.what = 96;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    msg.what = 96;
                } finally {
                    // Closing in finally releases the connection whether the body was read,
                    // parsing failed, or execute threw before response was set.
                    if (response != null) {
                        response.close();
                    }
                }

                // 发送消息给Handler
                handler.sendMessage(msg);
            }
            // The return value is unused; results reach the UI only through the handler message.
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // isShowing keeps a dialog that is already closed from being dismissed again.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            Bundle bundle = msg.getData();
            // Only code 94 carries a bundle; for the others getData gives an empty bundle and
            // returnMsg falls back to the empty default.
            String returnMsg = bundle.getString("msg", "");
            switch (msg.what) {
                case 20:
                    Toast.makeText(activity, getString(R.string.error_no_login), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 96:
                    Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                case 95:
                    Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 94:
                    Toast.makeText(activity, returnMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 93:
                    // This screen is not finished, so leaving the submit screen returns here.
                    Intent intent = new Intent(activity, ExchangeVipSubmitActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
}
