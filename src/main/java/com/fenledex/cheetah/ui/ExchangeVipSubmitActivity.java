/*
 * Shows the exchange card looked up by ExchangeVipActivity and redeems it when the user confirms.
 * The details are read once in onCreate from application.exchangeVipEntity, and the same object
 * supplies the code that ExchangeVipSubmitTask posts on a worker thread. After the request,
 * whatever its outcome, the task logs the user in again or auto-registers to refresh account data,
 * then posts a result code to the main-thread handler, which shows a toast and closes the screen
 * on success.
 */
package com.fenledex.cheetah.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.fenledex.cheetah.entity.ExchangeVipResponseEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.google.gson.Gson;
import com.huiguo.faster.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 兑换会员提交界面：展示兑换码信息并确认兑换
 */
public class ExchangeVipSubmitActivity extends BaseActivity {
    public ImageView imgBack;
    public TextView tvExchangeCode;
    public TextView tvGroupName;
    public TextView tvPrice;
    public TextView tvTimes;
    public TextView tvOverTime;
    public Button btnConfirm;

    //定义ExchangeVipSubmitTask对象
    public ExchangeVipSubmitTask exchangeVipSubmitTask;
    //定义Dialog对象
    public Dialog waitDialog;

    /**
     * If no looked-up card is stored, the fields stay empty but confirm still runs the task, which
     * then sends nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_vip_submit);
        //获取Dialog对象
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
        //初始化控件
        imgBack = findViewById(R.id.img_back);
        tvExchangeCode = findViewById(R.id.tv_exchange_code);
        tvGroupName = findViewById(R.id.tv_group_name);
        tvPrice = findViewById(R.id.tv_price);
        tvTimes = findViewById(R.id.tv_times);
        tvOverTime = findViewById(R.id.tv_over_time);
        btnConfirm = findViewById(R.id.btn_confirm);
        //为控件设置事件监听
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is made on every click because an AsyncTask instance can be executed
                // only once.
                exchangeVipSubmitTask = new ExchangeVipSubmitTask();
                exchangeVipSubmitTask.execute((Void) null);
            }
        });
        if (null!=application.exchangeVipEntity){
            tvExchangeCode.setText(application.exchangeVipEntity.exchangeCode);
            tvGroupName.setText(application.exchangeVipEntity.groupName);
            tvPrice.setText(application.exchangeVipEntity.price);
            tvTimes.setText(application.exchangeVipEntity.times);
            tvOverTime.setText(application.exchangeVipEntity.overTime);
        }
    }

    public class ExchangeVipSubmitTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown before doInBackground; onPostExecute and onCancelled dismiss it.
            waitDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            //初始化AlcedoService对象
            AlcedoService alcedoService = application.alcedoService;
            // With no service or no code loaded, nothing is sent or posted, and the dialog closes
            // in onPostExecute without a toast.
            if (alcedoService != null && null != application.exchangeVipEntity) {
                //兑换会员券（sumbit=1）
                String cardnumber = application.exchangeVipEntity.exchangeCode;

                // The message is obtained before the request and its what field is replaced by 97
                // to 100 below; codes 20, 3 and 1 in the handler are never set here.
                Message msg = GeneratedOutlineSupport.outline1(alcedoService);
                StringBuilder urlBuilder = new StringBuilder().append(alcedoService.application.serverDomain)
                        .append("?p=hgr&c=1&t=user_exchangevip&lang=");
                // Same endpoint and form as the lookup screen; only the sumbit value of 1 differs.
                String url = GeneratedOutlineSupport.outline5(alcedoService.application, urlBuilder);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                OkHttpClient client = GeneratedOutlineSupport.outline26(alcedoService, clientBuilder, clientBuilder);
                FormBody.Builder formBuilder = new FormBody.Builder();
                // Without a user the server is asked with an empty key, and the login below follows.
                formBuilder.add("AccessKey", null == alcedoService.application.userEntity ? ""
                        : alcedoService.application.userEntity.accessKey);
                Call call = GeneratedOutlineSupport.outline22(url,
                        GeneratedOutlineSupport.outline25(formBuilder, "cardnumber", cardnumber, "sumbit", "1"),
                        client);
                Response response = null;
                try {
                    // execute blocks the worker thread until the server answers.
                    response = call.execute();
                    if (response.isSuccessful()) {
                        // A reply that decrypts to something other than JSON fails at the
                        // JSONObject step and is reported as 99.
                        String result = ViewGroupUtilsApi14.decrypt(response.body().string());
                        try {
                            String json = new JSONObject(result).toString();
                            ExchangeVipResponseEntity entity = new Gson()
                                    .fromJson(json, ExchangeVipResponseEntity.class);
                            // Server code 1 means the card was redeemed; the stored
                            // exchangeVipEntity is left in place.
                            if (1 == entity.code) {
                                msg.what = 97;
                            } else {
                                // Other server codes pass the server's message text to the handler
                                // under the "msg" key.
                                msg.what = 98;
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", entity.msg);
                                msg.setData(bundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg.what = 99;
                        }
                    } else {
                        // A failed HTTP status and an IOException share code 100 and the same
                        // access-error toast.
                        msg.what = 100;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    msg.what = 100;
                } finally {
                    // finally closes the response whether parsing succeeded, failed, or execute
                    // threw before response was assigned.
                    if (response != null) {
                        response.close();
                    }
                }

                //重新注册或登录，以刷新用户信息
                if (null != application.userEntity) {
                    // Runs after every outcome, failures included, and before the handler message
                    // is sent. An account with an email logs in again with its stored password;
                    // one without an email, or no user at all, goes through autoRegister instead,
                    // each with argument 1.
                    if (!TextUtils.isEmpty(application.userEntity.email)) {
                        application.alcedoService.userLogin(application.userEntity.email,
                                application.userEntity.loginPassword, 1);
                    } else {
                        application.alcedoService.autoRegister(1);
                    }
                } else {
                    application.alcedoService.autoRegister(1);
                }
                //发送消息给Handler
                handler.sendMessage(msg);
            }
            // The return value is unused; the result reaches the UI only through the handler.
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
            // Only code 98 carries a bundle; for other codes returnMsg is the empty default.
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
                case 100:
                    Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                case 99:
                    Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 98:
                    Toast.makeText(activity, returnMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 97:
                    // After the success toast the screen finishes, returning to
                    // ExchangeVipActivity, which was not finished when it opened this one.
                    Toast.makeText(activity, getString(R.string.line_exchange_vip) + "成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };
}
