/*
 * Lets a logged-in user change their account email: the Confirm button snapshots the email and
 * password fields, and ChangeMailTask posts them with the user's access key to the server's
 * user_changemail endpoint on a background thread. The task turns every outcome into a Message
 * code (20 no login, 25 request failed, 26 bad data, 27 success, 28 server refusal) and sends it
 * to handler on the main thread, which shows a toast. On success the new email is stored in
 * preferences and in the shared UserEntity, the user is logged in again, and the screen closes.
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

import com.fenledex.cheetah.MainApplication;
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

// 修改邮箱
public class ChangeMailActivity extends BaseActivity {

    /**
     * Bound in initView, which has to run after setContentView so that findViewById finds these
     * views in the inflated layout.
     */
    public EditText etMail;
    public EditText etPassword;
    public ImageView imgBack;
    public Button btnConfirm;

    /**
     * Shown in onPreExecute and dismissed when the task finishes or is cancelled, so it covers the
     * whole request.
     */
    public Dialog waitDialog;

    public AlcedoService alcedoService;

    /**
     * Holds the most recent task; each click builds a new one because an AsyncTask instance can be
     * executed only once.
     */
    public ChangeMailTask changeMailTask;

    /**
     * Copied from the text fields on the UI thread at click time; doInBackground reads these
     * copies instead of touching the views off the main thread.
     */
    public String mail;
    public String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mail);
        // Both fields are set before they are used: alcedoService is read from application, and
        // getLoadingDialog below receives activity.
        application = (MainApplication) getApplication();
        activity = this;
        alcedoService = application.alcedoService;
        initView();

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
                // Whatever is typed is sent as is, with no local check; an empty email still goes
                // to the server, which decides through its response code.
                mail = etMail.getText().toString();
                password = etPassword.getText().toString();
                changeMailTask = new ChangeMailTask();
                changeMailTask.execute((Void) null);
            }
        });
    }

    private void initView() {
        etMail = findViewById(R.id.et_mail);
        etPassword = findViewById(R.id.et_password);
        imgBack = findViewById(R.id.img_back);
        btnConfirm = findViewById(R.id.btn_confirm);
    }

    public class ChangeMailTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog.show();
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
        public void onCancelled() {
            super.onCancelled();
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            // With no service, no message is sent, so the dialog just closes with no toast.
            if (alcedoService != null) {
                String email = mail;
                String pwd = ChangeMailActivity.this.password;
                Message message = new Message();
                UserEntity userEntity = alcedoService.application.userEntity;
                // A missing user or an empty access key yields code 20 with no network call, since
                // the request needs the key.
                if (userEntity == null) {
                    message.what = 20;
                } else if (TextUtils.isEmpty(userEntity.accessKey)) {
                    message.what = 20;
                } else {
                    // The URL is passed through getLanguage, and its return value is what gets
                    // requested.
                    String url = alcedoService.application.serverDomain +
                            "?p=hgr&c=1&t=user_changemail&lang=";
                    url = alcedoService.application.getLanguage(url);
                    OkHttpClient.Builder builder = alcedoService.application.getOkhttpBuilder(alcedoService.context, false);
                    OkHttpClient okHttpClient = builder.build();
                    // The form carries three fields: the stored access key, the new email, and the
                    // typed password.
                    RequestBody requestBody = new FormBody.Builder()
                            .add("AccessKey", alcedoService.application.userEntity.accessKey)
                            .add("email", email)
                            .add("pwd", pwd)
                            .build();
                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();
                    Call call = okHttpClient.newCall(request);
                    Response response = null;
                    try {
                        // A blocking call, which is allowed here because doInBackground runs off
                        // the main thread.
                        response = call.execute();
                        if (response.isSuccessful()) {
                            // The raw body goes through ViewGroupUtilsApi14.decrypt before it is
                            // parsed as JSON.
                            String responseText = ViewGroupUtilsApi14.decrypt(response.body().string());
                            try {
                                // Parsing into a JSONObject first rejects text that is not a JSON
                                // object with a JSONException, which maps to code 26, before Gson
                                // maps it onto PublicResponseEntity.
                                String result = new JSONObject(responseText).toString();
                                Gson gson = new Gson();
                                PublicResponseEntity publicResponseEntity = gson.fromJson(result, PublicResponseEntity.class);
                                // Only code 1 counts as success. For example, a reply with code 1
                                // gives what 27 and a reply with code 0 gives what 28; in both
                                // cases the server's msg is carried in the bundle for the toast.
                                if (1 == publicResponseEntity.code) {
                                    message.what = 27;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg", publicResponseEntity.msg);
                                    message.setData(bundle);
                                    // Saves the new address under "user_name_new" and updates the
                                    // in-memory email, so the relogin below uses the new address.
                                    alcedoService.sharedPreferencesHelper.put("user_name_new", email);
                                    alcedoService.application.userEntity.email = email;
                                } else {
                                    message.what = 28;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg", publicResponseEntity.msg);
                                    message.setData(bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message.what = 26;
                            }
                        } else {
                            // Any non-2xx status, like an IOException below, maps to code 25, the
                            // generic access error.
                            message.what = 25;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        message.what = 25;
                    } finally {
                        // Closing releases the connection; response stays null when execute threw,
                        // hence the check.
                        if (response != null) {
                            response.close();
                        }
                    }
                }
                // After a successful change, logs in again with the updated email and the stored
                // loginPassword; with no user or an empty email it falls back to autoRegister(1).
                // This runs on the background thread before the result message is posted.
                if (27 == message.what) {
                    if (application.userEntity != null) {
                        if (!TextUtils.isEmpty(application.userEntity.email)) {
                            application.alcedoService.userLogin(application.userEntity.email,
                                    application.userEntity.loginPassword, 1);//更改邮箱后重新登录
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
     * Bound to the main looper, so toasts and finish() run on the UI thread whichever thread sent
     * the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages with no data return an empty bundle, so the default "" applies; msg is
            // shown only for codes 27 and 28.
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
                case 20://没登录
                    Toast.makeText(activity,
                            getString(R.string.error_no_login),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 25://访问失败
                    Toast.makeText(activity,
                            getString(R.string.error_access),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 26://数据格式有误
                    Toast.makeText(activity,
                            getString(R.string.error_data_format),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 27:
                    Toast.makeText(activity,
                            message,
                            Toast.LENGTH_SHORT).show();
                    // Only success closes the screen; every other code leaves the form open for
                    // another try.
                    ChangeMailActivity.this.finish();
                    break;
                case 28://其他错误
                    Toast.makeText(activity,
                            message,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
