/*
 * Password-reset screen: the user types a new password and a verification code, and a click starts
 * an AsyncTask that posts them to the server together with the e-mail and auth code stored in the
 * application's retrievePasswordEntity. The task runs the OkHttp call on a background thread,
 * decrypts and parses the reply into a PublicResponseEntity, and maps the outcome to a Message
 * what code. The main-thread handler turns that code into a toast and, for code 46, closes the
 * screen. One loading dialog, built in onCreate, is shared by every task run.
 */
package com.fenledex.cheetah.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.fenledex.cheetah.entity.PublicResponseEntity;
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

/**
 * 密码找回页面
 */
public class RetrievePasswordActivity extends BaseActivity {

    /**
     * Created once in onCreate; shown in each task's onPreExecute and dismissed in its
     * onPostExecute or onCancelled.
     */
    public Dialog waitDialog;

    public ImageView imgBack;

    public EditText etNewPassword;
    public EditText etCode;
    public Button btnConfirm;

    /**
     * Set by the confirm click on the UI thread and read by the task in doInBackground.
     */
    public String newPassword;
    public String code;

    public RetrievePasswordActivity.RetrievePasswordTask retrievePasswordTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);

        // activity and application are not declared in this class, so they come from BaseActivity.
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);

        imgBack = findViewById(R.id.img_back);
        etNewPassword = findViewById(R.id.et_new_password);
        etCode = findViewById(R.id.et_code);
        btnConfirm = findViewById(R.id.btn_confirm);

        //关闭
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Closing reports RESULT_CANCELED with an empty Intent.
                RetrievePasswordActivity.this.setResult(RESULT_CANCELED, intent);
                RetrievePasswordActivity.this.finish();
            }
        });

        //确定
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are taken exactly as typed, empty included, and the task starts with
                // no local checks.
                RetrievePasswordActivity.this.newPassword = RetrievePasswordActivity.this.etNewPassword.getText().toString();
                RetrievePasswordActivity.this.code = RetrievePasswordActivity.this.etCode.getText().toString();
                retrievePasswordTask = new RetrievePasswordActivity.RetrievePasswordTask();
                // A fresh task per click, because an AsyncTask instance runs only once.
                retrievePasswordTask.execute((Void) null);
            }
        });
    }

    /**
     * 密码找回邮箱信息提交线程类
     */
    public class RetrievePasswordTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            RetrievePasswordActivity.this.waitDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Read on the background thread; if the service is null, no Message is sent and only
            // the dialog opens and closes.
            AlcedoService alcedoService = RetrievePasswordActivity.this.application.alcedoService;
            if(alcedoService != null) {
                String newPassword = RetrievePasswordActivity.this.newPassword;
                String code = RetrievePasswordActivity.this.code;
                Message message = GeneratedOutlineSupport.outline1(alcedoService);
                // Without a stored retrievePasswordEntity there is no e-mail or auth code to send,
                // so no request is made and code 44 produces the access-error toast.
                if(alcedoService.application.retrievePasswordEntity == null) {
                    message.what = 44;
                }else {
                    // The server domain plus a fixed query string; outline5 then builds the final
                    // URL from the application and this builder.
                    StringBuilder urlBuilder = new StringBuilder().append(alcedoService.application.serverDomain)
                            .append("?p=hgr&c=1&t=user_resetpwd_email_sumbit&lang=");
                    String url = GeneratedOutlineSupport.outline5(alcedoService.application, urlBuilder);
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    OkHttpClient client = GeneratedOutlineSupport.outline26(alcedoService, clientBuilder, clientBuilder);
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    // The e-mail and auth code come from the stored entity; the new password and
                    // verification code come from the user's input.
                    formBuilder.add("email", alcedoService.application.retrievePasswordEntity.mail);
                    formBuilder.add("newpwd", newPassword);
                    formBuilder.add("verify", code);
                    formBuilder.add("authcode", alcedoService.application.retrievePasswordEntity.code);
                    Call call = GeneratedOutlineSupport.outline22(url, formBuilder.build(), client);
                    Response response = null;
                    try {
                        // Blocks this background thread until the server replies or an IOException
                        // occurs, which maps to code 44.
                        response = call.execute();
                        // isSuccessful covers HTTP statuses 200 to 299; any other status also maps
                        // to code 44.
                        if(response.isSuccessful()) {
                            // 响应内容需先解密
                            String result = ViewGroupUtilsApi14.decrypt(response.body().string());
                            try {
                                // Parsing into a JSONObject first makes a reply that is not a JSON
                                // object throw JSONException, which becomes code 45, before Gson
                                // reads the fields.
                                String json = new JSONObject(result).toString();
                                PublicResponseEntity entity = new Gson().fromJson(json, PublicResponseEntity.class);
                                // A code of 1 gives 46 and clears the stored entity, so a later
                                // attempt gets 44 without a request. Any other code gives 47 with
                                // the server's msg.
                                if(1 == entity.code) {
                                    message.what = 46;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg", entity.msg);
                                    message.setData(bundle);
                                    alcedoService.application.retrievePasswordEntity = null;
                                }else {
                                    message.what = 47;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg", entity.msg);
                                    message.setData(bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message.what = 45;
                            }
                        }else {
                            message.what = 44;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        message.what = 44;
                    } finally {
                        // Runs on every path, including parse failures, so the response body is
                        // always closed.
                        if(response != null) {
                            response.close();
                        }
                    }
                }
                // Sent once per run with whichever what code the steps above chose.
                RetrievePasswordActivity.this.handler.sendMessage(message);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 隐藏加载对话框
            if(RetrievePasswordActivity.this.waitDialog.isShowing()) {
                RetrievePasswordActivity.this.waitDialog.dismiss();
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // 取消不做其他操作
            if(RetrievePasswordActivity.this.waitDialog.isShowing()) {
                RetrievePasswordActivity.this.waitDialog.dismiss();
            }
        }

    }

    /**
     * Handles the task's codes on the main looper; any code not listed is ignored.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // getData supplies an empty Bundle for Messages without one, so msg defaults to the
            // empty string.
            String msg = message.getData().getString("msg", "");
            switch(message.what) {
                case 47:
                    Toast.makeText(RetrievePasswordActivity.this.activity, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 46:
                    Toast.makeText(RetrievePasswordActivity.this.activity, msg, Toast.LENGTH_SHORT).show();
                    // After a successful reset the screen closes without setting a result.
                    RetrievePasswordActivity.this.finish();
                    break;
                case 45:
                    Toast.makeText(RetrievePasswordActivity.this.activity, RetrievePasswordActivity.this.getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 44:
                    Toast.makeText(RetrievePasswordActivity.this.activity, RetrievePasswordActivity.this.getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(RetrievePasswordActivity.this.activity, RetrievePasswordActivity.this.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(RetrievePasswordActivity.this.activity, RetrievePasswordActivity.this.getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
