/*
 * Lets the user log in with a different account. onCreate binds the views, prefills the account
 * field from the stored user according to the configured register type, and checks the input when
 * the login button is pressed. A valid press copies the trimmed account and password into fields
 * and starts UserLoginTask, which shows the wait dialog, calls the service's userLogin on a
 * background thread and posts the returned Message to handler. handler runs on the main looper and
 * turns each message code into a toast; on code 10 it clears the stored sign-in date, stops the
 * service and closes the screen.
 */
package com.fenledex.cheetah.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.github.shadowsocks.Core;
import com.huiguo.faster.R;

/**
 * 切换用户
 */
@Deprecated
public class SwitchAccountActivity extends BaseActivity {
    public UserLoginTask userLoginTask;
    public Dialog waitDialog;
    public ImageView imgBack;
    public EditText etAccount;
    public EditText etPassword;
    public Button btnLogin;
    public TextView tvRetrievePassword;
    public TextView tvRegister;


    /**
     * Filled from the trimmed field text just before the task starts; doInBackground reads these
     * fields, not the EditTexts, so the values are taken on the main thread.
     */
    public String account;
    public String password;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);

        // Created once here and shared by the task's onPreExecute, onCancelled and onPostExecute
        // callbacks.
        waitDialog= ViewGroupUtilsApi14.getLoadingDialog(activity);

        imgBack=findViewById(R.id.img_back);
        etAccount=findViewById(R.id.et_account);
        etPassword=findViewById(R.id.et_password);
        btnLogin=findViewById(R.id.btn_login);
        tvRetrievePassword=findViewById(R.id.tv_retrieve_password);
        tvRegister=findViewById(R.id.tv_register);


        imgBack.setOnClickListener(view -> onBackPressed());
        tvRetrievePassword.setOnClickListener(view -> {
            //忘记密码
            Intent intent = new Intent(activity, FindPasswordActivity.class);
            startActivity(intent);
        });
        tvRegister.setOnClickListener(view -> {
            //注册账号
            Intent intent = new Intent(activity, RegisterActivity.class);
            startActivity(intent);
        });
        btnLogin.setOnClickListener(view -> {
            //账号登录
            if (TextUtils.isEmpty(etAccount.getText().toString().trim())) {
                etAccount.setError(getString(R.string.error_account));
                return;
            }
            if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                etPassword.setError(getString(R.string.error_password));
                return;
            }
            if (etPassword.getText().toString().trim().length() < 2) {
                etPassword.setError(getString(R.string.error_password));
                return;
            }

            account = etAccount.getText().toString().trim();
            password = etPassword.getText().toString().trim();

            (userLoginTask = new UserLoginTask()).execute();
        });

        // With register type 1 the field gets the mail hint and the stored email, and with type 2
        // the mobile hint and the stored mobile. Any other type keeps the layout's hint and uses
        // the email if it is non-empty, otherwise the mobile. Without configEntity nothing is
        // prefilled.
        if (application.configEntity != null) {
            switch (application.configEntity.registerType) {
                case 1:
                    etAccount.setHint(R.string.hint_input_mail);
                    if (application.userEntity != null) {
                        etAccount.setText(application.userEntity.email);
                    }
                    break;
                case 2:
                    etAccount.setHint(R.string.hint_input_mobile);
                    if (application.userEntity != null) {
                        etAccount.setText(application.userEntity.mobile);
                    }
                    break;
                default:
                    if (application.userEntity != null) {
                        if (!TextUtils.isEmpty(application.userEntity.email)) {
                            etAccount.setText(application.userEntity.email);
                        } else if (!TextUtils.isEmpty(application.userEntity.mobile)) {
                            etAccount.setText(application.userEntity.mobile);
                        }
                    }
                    break;
            }

        }
    }

    /**
     * 用户登录
     */
    public class UserLoginTask extends AsyncTask{


        @Override
        public Object doInBackground(Object[] objects) {
            // With no service, no message is posted, so the only visible effect is the dialog
            // closing in onPostExecute.
            if (application.alcedoService!=null){
                Message message=application.alcedoService.userLogin(account,password,0);
                // The result code and any text travel in the returned Message, which is handled on
                // the main thread by handler.
                handler.sendMessage(message);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog.show();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Checked first so that dismiss is only called on a dialog that is still showing.
            if(waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Bound to the main looper so toasts and finish run on the UI thread even though messages are
     * sent from doInBackground.
     */
    public final Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Only codes 11 and 88 use this text, read from the "msg" key of the data bundle; it stays ""
            // when the key is absent.
            String message="";
            Bundle bundle=msg.getData();
            if (bundle!=null){
                message=bundle.getString("msg","");
            }
            switch (msg.what){
                case 1:
                    Toast.makeText(activity,getString(R.string.network_not_available),Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(activity,getString(R.string.error_no_available_server_domain),Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(activity,getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(activity,getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    //切换账号成功
                    sharedPreferencesHelper.editor.remove("sign_in_date");
                    sharedPreferencesHelper.editor.commit();
                    if (application.alcedoService!=null){
                        // The service is stopped only when alcedoService exists.
                        Core.INSTANCE.stopService();
                    }
                    // The toast text is the switch-account string with "成功" appended.
                    Toast.makeText(activity, getString(R.string.line_switch_account_desc)+ "成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 11:
                case 88:
                    Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
                    break;

                // Any other code is ignored and shows no feedback.
                default:
                    break;
            }
        }
    };
}
