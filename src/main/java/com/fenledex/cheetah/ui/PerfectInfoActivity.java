/*
 * Lets the user set an email and password on the current account. The button checks that both
 * password fields match, copies the values into fields, and starts RegisterTask. The task shows
 * the wait dialog, posts the account's AccessKey with the new email and password, and turns the
 * outcome into a Message code. On success (16) it stores the credentials and then calls userLogin
 * with the user entity's email, or autoRegister when there is none. The main-looper handler turns
 * each code into a toast and finishes the screen only on 16.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.fenledex.cheetah.entity.PublicResponseEntity;
import com.fenledex.cheetah.entity.UserEntity;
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

public class PerfectInfoActivity extends BaseActivity {
    public ImageView imgBack;
    public EditText etMail;
    public EditText etPassword;
    public EditText etPasswordConfirm;
    public Button btnPerfectInfo;

    public AlcedoService alcedoService;
    public String mail;
    public String password;

    public Dialog waitDialog;
    public RegisterTask registerTask;

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // The empty default covers messages sent without data, such as 18 and 19, whose toasts
            // use fixed strings instead.
            String msgStr = b.getString("msg", "");

            switch (msg.what) {
                case 1:
                    Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
                case 16:
                    Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
                    PerfectInfoActivity.this.finish();
                    break;
                case 17:
                    Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
                    break;
                case 18:
                    Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 19:
                    Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);

        alcedoService = application.alcedoService;
        // Kept in a field because RegisterTask shows it before the request and dismisses it after
        // completion or cancellation.
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
        imgBack = findViewById(R.id.img_back);
        etMail = findViewById(R.id.et_mail);
        etPassword = findViewById(R.id.et_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm);
        btnPerfectInfo = findViewById(R.id.btn_perfect_info);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PerfectInfoActivity.this.finish();
            }
        });

        btnPerfectInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact string comparison, so a trailing space in only one field counts as a
                // mismatch and nothing is sent.
                if (!etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {
                    Toast.makeText(activity, getString(R.string.warm_password_different), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stored in fields because the task has no parameters and reads them back at the
                // start of doInBackground.
                mail = etMail.getText().toString();
                password = etPassword.getText().toString();
                // A new task is created on each click because an AsyncTask instance can be
                // executed only once; the field keeps only the latest one.
                registerTask = new RegisterTask();
                registerTask.execute(new Void[]{null});
            }
        });
    }

    public class RegisterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Copied into locals at the start so the whole request uses one consistent pair even
            // if a later click overwrites the fields.
            String userMail = mail;
            String userPassword = password;
            Message msg = GeneratedOutlineSupport.outline1(alcedoService);
            StringBuilder urlBuilder = new StringBuilder().append(alcedoService.application.serverDomain)
                    .append("?p=hgr&c=1&t=user_setpwdemail&lang=");
            String url = GeneratedOutlineSupport.outline5(alcedoService.application, urlBuilder);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            OkHttpClient client = GeneratedOutlineSupport.outline26(alcedoService, clientBuilder, clientBuilder);
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Requires application.userEntity to be set; it is read outside the try block, so a
            // null entity would throw before any message is sent.
            formBuilder.add("AccessKey", alcedoService.application.userEntity.accessKey);
            Call call = GeneratedOutlineSupport.outline22(url,
                    GeneratedOutlineSupport.outline25(formBuilder, "email", userMail, "pwd", userPassword), client);
            Response response = null;
            try {
                // Blocking call, acceptable here because doInBackground runs off the main thread.
                response = call.execute();
                if (response.isSuccessful()) {
                    // The body is passed through ViewGroupUtilsApi14.decrypt before parsing, so
                    // plain JSON is expected only after that step.
                    String body = ViewGroupUtilsApi14.decrypt(response.body().string());
                    try {
                        // Parsing with JSONObject first means text that is not a JSON object
                        // raises JSONException and ends as code 18 before Gson is used.
                        String json = new JSONObject(body).toString();
                        PublicResponseEntity entity = new Gson().fromJson(json, PublicResponseEntity.class);
                        Bundle b = new Bundle();
                        b.putString("msg", entity.msg);
                        // Only server code 1 counts as success; any other code becomes 17 and
                        // shows the server's msg text.
                        if (1 == entity.code) {
                            msg.what = 16;
                            msg.setData(b);
                            // keep the new credentials locally
                            alcedoService.sharedPreferencesHelper.put("password", ViewGroupUtilsApi14.encrypt(userPassword));
                            alcedoService.sharedPreferencesHelper.put("user_name_new", userMail);
                            // Also updates the in-memory entity, so later calls in this process
                            // use the new email and password without reloading.
                            UserEntity userEntity = alcedoService.application.userEntity;
                            userEntity.loginPassword = userPassword;
                            userEntity.email = userMail;
                        } else {
                            msg.what = 17;
                            msg.setData(b);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 18;
                    }
                } else {
                    // A non-2xx status and an IOException both end as 19 and show the same access
                    // error.
                    msg.what = 19;
                }
            } catch (IOException e) {
                e.printStackTrace();
                msg.what = 19;
            } finally {
                // Closing in finally releases the connection whether parsing succeeded, failed or
                // threw.
                if (response != null) {
                    response.close();
                }
            }

            // The login or registration call runs on this background thread before the message is
            // sent, so the success toast and finish() happen only after it returns. An entity with
            // an empty email leads to autoRegister(1).
            if (16 == msg.what) {
                if (null != application.userEntity) {
                    if (!TextUtils.isEmpty(application.userEntity.email)) {
                        application.alcedoService.userLogin(application.userEntity.email, application.userEntity.loginPassword, 1);
                    } else {
                        application.alcedoService.autoRegister(1);
                    }
                } else {
                    application.alcedoService.autoRegister(1);
                }
            }
            // Sent exactly once per run, carrying whichever code was set last.
            handler.sendMessage(msg);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The check avoids dismissing a dialog that is already closed.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the dialog
            // must also be closed here.
            super.onCancelled();
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }
}
