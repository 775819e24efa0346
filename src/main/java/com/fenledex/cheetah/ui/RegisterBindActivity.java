/*
 * Binds a mail address or mobile number to the account, using the same form, checks and get-code
 * countdown as registration, through the application's service. activity and application are not
 * declared here and come from BaseActivity. The get-code and bind calls run in AsyncTasks on a
 * worker thread and post the service's Message to handler, which shows Toasts, runs a 90-second
 * countdown on the get-code button, or closes the screen once binding succeeds. No invitation code
 * is sent and no login follows.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.huiguo.faster.R;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterBindActivity extends BaseActivity {

    // 绑定任务
    public RegisterBindTask registerBindTask;

    // 获取验证码任务
    public GetCodeTask getCodeTask;

    // 检测定时器
    public Timer checkTimer;

    // 定时时间
    public int time;

    // 输入框
    public EditText etAccount;

    public EditText etCode;

    public EditText etPassword;

    public EditText etPasswordConfirm;

    //返回键
    public ImageView imgBack;

    public Button btnGetCode;

    public Button btnConfirm;

    public CheckBox cbAgree;

    //用户协议
    public TextView tvAgreement;

    //隐私协议
    public TextView tvPrivacy;

    // 输入内容
    public String account;

    public String code;

    public String password;

    /**
     * time is 0 while no countdown runs; a countdown tick that sees 0 restores the get-code
     * button.
     */
    public RegisterBindActivity(){
        super();
        time = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses its own layout but the same view ids as the registration screen.
        setContentView(R.layout.activity_register_bind);

        // 初始化参数
        etAccount = findViewById(R.id.et_account);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm);
        imgBack = findViewById(R.id.img_back);
        btnGetCode = findViewById(R.id.btn_get_code);
        btnConfirm = findViewById(R.id.btn_confirm);

        cbAgree = findViewById(R.id.cb_agree);
        tvAgreement = findViewById(R.id.tv_agreement);
        tvPrivacy = findViewById(R.id.tv_privacy);

        // The back arrow only closes this screen.
        imgBack.setOnClickListener(v->finish());

        tvAgreement.setOnClickListener(this::onClickAgreement);

        tvPrivacy.setOnClickListener(this::onClickPrivacy);

        // 获取验证码
        btnGetCode.setOnClickListener(v -> {
            // Only an exact empty string is rejected.
            if ("".equals(etAccount.getText().toString())){
                Toast.makeText(activity,getString(R.string.error_empty_account),Toast.LENGTH_SHORT).show();
                return;
            }

            // Set before execute() because GetCodeTask reads account from its worker thread.
            account = etAccount.getText().toString();
            getCodeTask = new GetCodeTask();
            getCodeTask.execute();
        });

        // 确认注册
        btnConfirm.setOnClickListener(v -> {

            // The checks stop at the first failure, so one Toast names only the earliest empty or
            // mismatched input.
            if ("".equals(etAccount.getText().toString())){
                Toast.makeText(activity,getString(R.string.error_empty_account),Toast.LENGTH_SHORT).show();
                return;
            }

            if ("".equals(etCode.getText().toString())){
                Toast.makeText(activity,getString(R.string.error_empty_code),Toast.LENGTH_SHORT).show();
                return;
            }

            if ("".equals(etPassword.getText().toString())){
                Toast.makeText(activity,getString(R.string.error_empty_password),Toast.LENGTH_SHORT).show();
                return;
            }

            if ("".equals(etPasswordConfirm.getText().toString())){
                Toast.makeText(activity,getString(R.string.error_empty_password_confirm),Toast.LENGTH_SHORT).show();
                return;
            }

            // The two password texts must match exactly, including case and spaces.
            if (!etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())){
                Toast.makeText(activity,getString(R.string.error_password_confirm),Toast.LENGTH_SHORT).show();
                return;
            }

            if (!cbAgree.isChecked()){
                Toast.makeText(activity,getString(R.string.error_no_agree),Toast.LENGTH_SHORT).show();
                return;
            }

            // Binding needs a loaded config whose registerType is not 0; otherwise the error Toast
            // below shows.
            if (application.configEntity != null){
                if (application.configEntity.registerType != 0){
                    account = etAccount.getText().toString();
                    code = etCode.getText().toString();
                    password = etPassword.getText().toString();
                    registerBindTask = new RegisterBindTask();
                    registerBindTask.execute();
                    return;
                }
            }
            Toast.makeText(activity,getString(R.string.error_no_available_register_type),Toast.LENGTH_SHORT).show();
        });

        // Type 1 shows the mail hint and type 2 the mobile hint; any other type keeps the layout's
        // hint.
        if (application.configEntity != null){
            int type = application.configEntity.registerType;
            if (type == 1){
                etAccount.setHint(R.string.hint_input_mail);
            }else if (type == 2){
                etAccount.setHint(R.string.hint_input_mobile);
            }
        }
    }

    /**
     * A countdown still running stops with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkTimer != null) {
            checkTimer.cancel();
        }
    }

    //跳转用户协议
    private void onClickAgreement(View v){
        // Without a config there is no address to open.
        if (application.configEntity == null) {
            return;
        }
        // Opens WebViewActivity with the title and the config's URL as the "title" and "url"
        // extras.
        Intent intent = new Intent(RegisterBindActivity.this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.title_user_agreement));
        intent.putExtra("url", application.configEntity.userAgreementUrl);
        startActivity(intent);
    }

    //跳转隐私协议
    private void onClickPrivacy(View v){
        // Without a config there is no address to open.
        if (application.configEntity == null) {
            return;
        }
        Intent intent = new Intent(RegisterBindActivity.this,WebViewActivity.class);
        intent.putExtra("title", getString(R.string.title_privacy));
        intent.putExtra("url", application.configEntity.privacyUrl);
        startActivity(intent);
    }

    /**
     * 绑定异步任务
     */
    public class RegisterBindTask extends AsyncTask<Object,Object,Object> {

        /**
         * Shown in onPreExecute and dismissed when the task ends or is cancelled.
         */
        public Dialog waitDialog;

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (waitDialog.isShowing()){
                waitDialog.dismiss();
            }
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (waitDialog.isShowing()){
                waitDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on the activity's context, so it belongs to this screen.
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
            waitDialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // The service is read from the application each time, and with no service or config
            // nothing is posted, so the dialog closes silently.
            if (application.alcedoService != null && application.configEntity != null){
                Message msg;
                if (application.configEntity.registerType == 1){
                    msg = application.alcedoService.bindEmailSubmit(account,code,password);
                }else if (application.configEntity.registerType == 2){
                    msg = application.alcedoService.bindMobileSubmit(account,code,password);
                }else {
                    if (account.contains("@")){
                        msg = application.alcedoService.bindEmailSubmit(account,code,password);
                    }else {
                        msg = application.alcedoService.bindMobileSubmit(account,code,password);
                    }
                }
                // The handler runs on the main looper, so its Toasts and finish() happen on the
                // main thread.
                handler.sendMessage(msg);
            }
            return null;
        }
    }

    /**
     * 获取验证码异步任务
     */
    public class GetCodeTask extends AsyncTask<Object,Object,Object> {

        /**
         * Lives from onPreExecute to onPostExecute or onCancelled.
         */
        public Dialog waitDialog;

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (waitDialog.isShowing()){
                waitDialog.dismiss();
            }
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (waitDialog.isShowing()){
                waitDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
            waitDialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Same choice of call as RegisterBindTask, using the get-code calls.
            if (application.alcedoService != null && application.configEntity != null){
                Message msg;
                if (application.configEntity.registerType == 1){
                    msg = application.alcedoService.bindMailGetCode(account);
                }else if (application.configEntity.registerType == 2){
                    msg = application.alcedoService.bindMobileGetCode(account);
                }else {
                    if (account.contains("@")){
                        msg = application.alcedoService.bindMailGetCode(account);
                    }else {
                        msg = application.alcedoService.bindMobileGetCode(account);
                    }
                }
                // Hands the service's result Message to handler for display.
                handler.sendMessage(msg);
            }
            return null;
        }
    }

    // 消息处理器
    public final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Server text is read from "msg" in the data Bundle, and defaults to "" when the key
            // is missing.
            final String message = msg.getData().getString("msg","");
            // 120 to 123 and 128 to 131 answer get-code (countdown, server text, data-format
            // error, access error); 124 to 127 and 132 to 135 answer bind (finish, server text,
            // data-format error, access error).
            switch (msg.what){
                case 1:
                    Toast.makeText(activity,getString(R.string.network_not_available),Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(activity,getString(R.string.error_no_available_server_domain),Toast.LENGTH_SHORT).show();
                    break;

                // 获取验证码
                case 120:
                    // Starts at 90 and ticks every 1000 ms from now: the button shows 89 at once
                    // and 0 about 89 s later, and the next tick re-enables it and cancels the
                    // timer.
                    checkTimer = new Timer();
                    time = 90;
                    checkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer ticks arrive on a background thread, so the button is updated
                            // through runOnUiThread.
                            runOnUiThread(() -> {
                                if (time == 0){
                                    btnGetCode.setEnabled(true);
                                    btnGetCode.setText(getString(R.string.btn_get_code));
                                    checkTimer.cancel();
                                }else {
                                    time--;
                                    btnGetCode.setEnabled(false);
                                    btnGetCode.setText(getString(R.string.format_get_code_expire,time));
                                }
                            });
                        }
                    },0,1000);
                    break;
                case 121:
                    Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
                    break;
                case 122:
                    Toast.makeText(activity,getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 123:
                    Toast.makeText(activity,getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;

                // 绑定
                case 124:
                    Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
                    // After showing the server text, binding success closes this screen.
                    finish();
                    break;
                case 125:
                    Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
                    break;
                case 126:
                    Toast.makeText(activity,getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 127:
                    Toast.makeText(activity,getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;

                // 获取验证码
                case 128:
                    // Same countdown as for code 120.
                    checkTimer = new Timer();
                    time = 90;
                    checkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                                if (time == 0){
                                    btnGetCode.setEnabled(true);
                                    btnGetCode.setText(getString(R.string.btn_get_code));
                                    checkTimer.cancel();
                                }else {
                                    time--;
                                    btnGetCode.setEnabled(false);
                                    btnGetCode.setText(getString(R.string.format_get_code_expire,time));
                                }
                            });
                        }
                    },0,1000);
                    break;
                case 129:
                    Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
                    break;
                case 130:
                    Toast.makeText(activity,getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 131:
                    Toast.makeText(activity,getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;

                // 绑定
                case 132:
                    Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
                    // Same as code 124: show the text, then close.
                    finish();
                    break;
                case 133:
                    Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
                    break;
                case 134:
                    Toast.makeText(activity,getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 135:
                    Toast.makeText(activity,getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;
                // Any other code is ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Get-code countdown timer task of RegisterBindActivity: each tick runs RegisterBindCountdownRunnable on
     * the UI thread, which lowers the activity's time and updates its button.
     */
    public static final class CountdownTask extends TimerTask {
        public final RegisterBindActivity activity;

        public CountdownTask(RegisterBindActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new RegisterBindCountdownRunnable(this));
        }
    }
}
