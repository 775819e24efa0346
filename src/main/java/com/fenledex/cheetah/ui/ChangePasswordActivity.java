/*
 * Lets a logged-in user change their password. The Confirm handler rejects the input locally when
 * the new password and its confirmation differ; otherwise ChangePasswordTask posts the old and new
 * passwords with the user's access key to the user_changpwd endpoint in the background. Each
 * outcome becomes a Message code (20 no login, 21 request failed, 22 bad data, 23 success, 24
 * server refusal) that the main-thread handler turns into a toast. On success the new password is
 * saved in encrypted form and in the shared UserEntity, the user logs in again with it, and the
 * screen closes.
 */
package com.fenledex.cheetah.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.entity.PublicResponseEntity;
import com.fenledex.cheetah.entity.UserEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.google.gson.Gson;
import com.huiguo.faster.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 修改密码
public class ChangePasswordActivity extends BaseActivity {

    /**
     * Bound in initView after setContentView; the click listener reads all three text fields.
     */
    public EditText etOldPassword;
    public EditText etNewPassword;
    public EditText etConfirmPassword;
    public ImageView imgBack;
    public Button btnConfirm;

    /**
     * Covers the request from onPreExecute until onPostExecute or onCancelled dismisses it.
     */
    public Dialog waitDialog;

    public AlcedoService alcedoService;

    /**
     * A fresh task per confirmed click, since an AsyncTask can be executed only once.
     */
    public ChangePasswordTask changePasswordTask;

    /**
     * Snapshots taken on the UI thread when Confirm is pressed; doInBackground reads oldPassword
     * and newPassword from here.
     */
    public String oldPassword;
    public String newPassword;
    public String confirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        alcedoService = application.alcedoService;
        initView();
        // The dialog is built once and reused by every task this screen starts.
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPassword = etOldPassword.getText().toString();
                newPassword = etNewPassword.getText().toString();
                confirmPassword = etConfirmPassword.getText().toString();

                // A mismatch stops here with a toast, and no task or request is started. For
                // example, "abc1" against "abc2" only warns. Equal strings, even both empty, go on
                // to the server.
                if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(activity, getString(R.string.warm_password_different), Toast.LENGTH_SHORT).show();
                    return;
                }
                // confirmPassword is used only for the comparison above and is never sent.
                changePasswordTask = new ChangePasswordTask();
                changePasswordTask.execute((Void) null);
            }
        });
    }

    private void initView() {
        imgBack = findViewById(R.id.img_back);
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        btnConfirm = findViewById(R.id.btn_confirm);
    }

    public class ChangePasswordTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog.show();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The check means an end after the dialog was already closed does not dismiss it a
            // second time.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            // With no service, no message is posted, and onPostExecute only closes the dialog.
            if (alcedoService != null) {
                String oldPwd = oldPassword;
                String newPwd = newPassword;
                Message message = new Message();
                UserEntity userEntity = alcedoService.application.userEntity;
                // Without a user or an access key, code 20 is reported and no request is made.
                if (userEntity == null) {
                    message.what = 20;
                } else if (TextUtils.isEmpty(userEntity.accessKey)) {
                    message.what = 20;
                } else {
                    String url = alcedoService.application.serverDomain +
                            "?p=hgr&c=1&t=user_changpwd&lang=";
                    // The URL is passed through getLanguage, and its return value is what gets
                    // requested.
                    url = alcedoService.application.getLanguage(url);
                    OkHttpClient.Builder builder = alcedoService.application.getOkhttpBuilder(alcedoService.context, false);
                    OkHttpClient okHttpClient = builder.build();
                    // The new password goes in "pwd" and the current one in "oldpwd"; the server
                    // checks the old password and answers through the response code.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("AccessKey", alcedoService.application.userEntity.accessKey)
                            .add("pwd", newPwd)
                            .add("oldpwd", oldPwd)
                            .build();
                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();
                    Call call = okHttpClient.newCall(request);
                    Response response = null;
                    try {
                        // A blocking call, which is allowed because doInBackground runs on a
                        // worker thread.
                        response = call.execute();
                        if (response.isSuccessful()) {
                            // The body is passed through ViewGroupUtilsApi14.decrypt before
                            // parsing.
                            String responseText = ViewGroupUtilsApi14.decrypt(response.body().string());
                            try {
                                // Non-object text throws a JSONException here, which maps to code
                                // 22, before Gson reads code and msg.
                                String result = new JSONObject(responseText).toString();
                                Gson gson = new Gson();
                                PublicResponseEntity publicResponseEntity = gson.fromJson(result, PublicResponseEntity.class);
                                // Code 1 gives what 23 with the server's msg; any other code, such
                                // as 0, gives what 24 with its msg.
                                if (1 == publicResponseEntity.code) {
                                    message.what = 23;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg", publicResponseEntity.msg);
                                    message.setData(bundle);
                                    // The preference keeps the password in the form produced by
                                    // ViewGroupUtilsApi14.encrypt; the in-memory loginPassword
                                    // holds the plain value, which the relogin below uses.
                                    alcedoService.sharedPreferencesHelper.put("password", ViewGroupUtilsApi14.encrypt(newPwd));
                                    alcedoService.application.userEntity.loginPassword = newPwd;
                                } else {
                                    message.what = 24;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg", publicResponseEntity.msg);
                                    message.setData(bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message.what = 22;
                            }
                        } else {
                            // Both a non-2xx response and an IOException report code 21.
                            message.what = 21;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        message.what = 21;
                    } finally {
                        // Releases the response; it is null only when execute threw before
                        // returning.
                        if (response != null) {
                            response.close();
                        }
                    }
                }
                // After a successful change, logs in with the stored email and the new password;
                // with no user or no email it calls autoRegister(1) instead. This runs before the
                // result is posted, still on the background thread.
                if (23 == message.what) {
                    if (application.userEntity != null) {
                        if (!TextUtils.isEmpty(application.userEntity.email)) {//注册邮箱后可以登录
                            application.alcedoService.userLogin(application.userEntity.email,
                                    application.userEntity.loginPassword, 1);//更改密码后重新登录
                        } else {
                            application.alcedoService.autoRegister(1);
                        }
                    } else {
                        application.alcedoService.autoRegister(1);
                    }
                }
                handler.sendMessage(message);
            }
            return null;
        }
    }

    /**
     * Handles results on the main looper so that toasts and finish() run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages sent without data yield an empty bundle, so msg falls back to ""; only
            // codes 23 and 24 display it.
            String message = bundle.getString("msg", "");
            switch (msg.what) {
                case 1://没有网络
                    Toast.makeText(activity,
                            getString(R.string.network_not_available),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3://没有可用的服务器域名
                    Toast.makeText(activity,
                            getString(R.string.error_no_available_server_domain),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 21://访问失败
                    Toast.makeText(activity,
                            getString(R.string.error_access),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 22://数据格式有误
                    Toast.makeText(activity,
                            getString(R.string.error_data_format),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 20://没登录
                    Toast.makeText(activity,
                            getString(R.string.error_no_login),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 23:
                    Toast.makeText(activity,
                            message,
                            Toast.LENGTH_SHORT).show();
                    // Success closes the screen, while failures keep it open so the user can
                    // correct the input.
                    ChangePasswordActivity.this.finish();
                    break;
                case 24://其他错误
                    Toast.makeText(activity,
                            message,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
