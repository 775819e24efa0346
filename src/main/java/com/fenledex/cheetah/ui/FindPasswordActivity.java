/*
 * Runs the password-reset screen in two steps: the user asks for a verification code for an
 * account, then submits the code with a new password. Each button click checks the inputs on the
 * UI thread, stores them in the account, code and password fields, and starts an AsyncTask. The
 * task picks the mail or mobile service call from the configured register type and posts the
 * returned Message to the main-thread handler. The handler turns each result code into a toast,
 * starts the 90-second resend countdown once a code was sent, or finishes the screen after a
 * successful reset. The countdown runs on a Timer that onDestroy stops.
 */
package com.fenledex.cheetah.ui;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.entity.ConfigEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.huiguo.faster.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 */

public class FindPasswordActivity extends BaseActivity {

    public EditText etAccount;
    public EditText etCode;
    public EditText etPassword;
    public EditText etPasswordConfirm;
    public ImageView imgBack;
    public Button btnGetCode;
    public Button btnConfirm;

    public AlcedoService alcedoService;

    /**
     * Trimmed inputs captured at click time. The background tasks read these fields from their own
     * thread, so they must be set before execute is called.
     */
    public String account;
    public String code;
    public String password;


    /**
     * Kept so that a second click can cancel the task still running before a new one starts.
     */
    public GetCodeTask getCodeTask;
    public ResetPasswordTask resetPasswordTask;

    /**
     * Holds the running countdown, or null once the count has passed zero. time is the number of
     * seconds shown on the get-code button.
     */
    public Timer checkTimer;
    public int time = 0;

    /**
     * Builds the explicit intent that opens this screen from any context.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, FindPasswordActivity.class);
    }

    /**
     * 开始验证码重发倒计时
     */
    public static void startCheckTimer(FindPasswordActivity activity) {
        // Each call creates a new Timer and restarts the count at 90. The first tick fires at once
        // (delay 0) and then every 1000 ms.
        activity.checkTimer = new Timer();
        activity.time = 90;
        activity.checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks run on the timer's thread; the count and the button change on the UI thread.
                activity.runOnUiThread(() -> {
                    // Trace from 90: the first tick shows 89 and disables the button. The tick
                    // that reaches 0 shows the resend text and enables the button. The next tick
                    // (-1) cancels the timer and clears the field, so the button stays locked for
                    // 89 ticks.
                    activity.time--;
                    if (activity.time<0){
                        activity.checkTimer.cancel();
                        activity.checkTimer = null;
                    }else if (activity.time==0){
                        activity.btnGetCode.setText(R.string.resend);
                        activity.btnGetCode.setEnabled(true);
                    }else{
                        activity.btnGetCode.setEnabled(false);
                        activity.btnGetCode.setText(activity.time+"");
                    }
                });
            }
        },0,1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        // The service comes from the application object. If it is null, both tasks skip their
        // request and only close their dialog.
        alcedoService = application.alcedoService;

        etAccount = findViewById(R.id.et_account);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm);
        imgBack = findViewById(R.id.img_back);
        btnGetCode = findViewById(R.id.btn_get_code);
        btnConfirm = findViewById(R.id.btn_confirm);

        imgBack.setOnClickListener(v -> finish());
        btnGetCode.setOnClickListener(v -> {
            // A previous request that is still running gets cancelled. Its onCancelled then runs
            // instead of onPostExecute and closes that task's own loading dialog.
            if (getCodeTask != null){
                getCodeTask.cancel(true);
            }

            account = etAccount.getText().toString().trim();

            // An account of only spaces trims to empty and stops here with a hint, so the task
            // never starts without an account.
            if (TextUtils.isEmpty(account)){
                Toast.makeText(this, getString(R.string.hint_input_account),Toast.LENGTH_LONG).show();
                return;
            }

            getCodeTask = new GetCodeTask();
            getCodeTask.execute();
        });
        btnConfirm.setOnClickListener(v -> {
            // Uses the same cancel-then-restart pattern as the get-code button.
            if (resetPasswordTask != null){
                resetPasswordTask.cancel(true);
            }

            account = etAccount.getText().toString().trim();
            code = etCode.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            String passwordConfirm = etPasswordConfirm.getText().toString().trim();


            // The checks run in order and stop at the first failure: account, code, password, then
            // the confirmation. The confirmation only has to equal the trimmed password, so it has
            // no emptiness check of its own.
            if (TextUtils.isEmpty(account)){
                Toast.makeText(this, getString(R.string.hint_input_account),Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(code)){
                Toast.makeText(this, getString(R.string.hint_input_code),Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(password)){
                Toast.makeText(this, getString(R.string.hint_input_password),Toast.LENGTH_LONG).show();
                return;
            }

            if (!password.equals(passwordConfirm)){
                Toast.makeText(this, getString(R.string.passwords_not_the_same),Toast.LENGTH_LONG).show();
                return;
            }

            resetPasswordTask = new ResetPasswordTask();
            resetPasswordTask.execute();
        });

        // The account hint follows the register type: 1 asks for a mail address and 2 for a mobile
        // number. Any other value, or a missing config, leaves the layout's own hint.
        ConfigEntity configEntity = application.configEntity;
        if (configEntity != null){
            int accountType = configEntity.registerType;
            switch (accountType){
                // 邮箱
                case 1:
                    etAccount.setHint(R.string.hint_input_mail);
                    break;
                // 手机号
                case 2:
                    etAccount.setHint(R.string.hint_input_mobile);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A countdown still running stops with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // checkTimer is null when no countdown ran or when the last one had already counted past
        // zero.
        if (checkTimer != null) {
            checkTimer.cancel();
        }
    }

    /**
     * Requests a reset code in the background while a loading dialog covers the screen. The
     * outcome reaches the user only through the handler.
     */
    public class GetCodeTask extends AsyncTask<String,String,String> {
        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The dialog is created in onPreExecute on the UI thread, so onPostExecute and
            // onCancelled always find it set.
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
            waitDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {

            // With no service or no config, nothing is sent, so the user sees no toast and only
            // the dialog closes.
            if (alcedoService != null && application.configEntity != null){
                Message message = null;
                int accountType = application.configEntity.registerType;
                switch (accountType){
                    // 邮箱
                    case 1:
                        message = alcedoService.mailResetPasswordGetCode(account);
                        break;
                    // 手机号
                    case 2:
                        message = alcedoService.mobileResetPasswordGetCode(account);
                        break;
                    // 同时支持
                    default:
                        if (account.contains("@")){
                            message = alcedoService.mailResetPasswordGetCode(account);
                        }else {
                            message = alcedoService.mobileResetPasswordGetCode(account);
                        }
                        break;
                }

                // Sending from this background thread works because the handler is bound to the
                // main looper, so handleMessage runs on the UI thread.
                handler.sendMessage(message);
            }

            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            // Only a dialog that is still on screen gets dismissed.
            if (waitDialog.isShowing()){
                waitDialog.dismiss();
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();

            if (waitDialog.isShowing()){
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Follows the same flow as GetCodeTask, but submits the account, code and new password to the
     * matching reset call.
     */
    public class ResetPasswordTask extends AsyncTask<String,String,String> {
        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
            waitDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {

            if (alcedoService != null && application.configEntity != null){
                Message message = null;
                int accountType = application.configEntity.registerType;
                // Routing is the same as in GetCodeTask. As long as the account text is unchanged,
                // the submit goes through the same channel (mail or mobile) that the code was
                // requested on.
                switch (accountType){
                    // 邮箱
                    case 1:
                        message = alcedoService.mailResetPasswordSubmit(account,code,password);
                        break;
                    // 手机号
                    case 2:
                        message = alcedoService.mobileResetPasswordSubmit(account,code,password);
                        break;
                    // 同时支持
                    default:
                        if (account.contains("@")){
                            message = alcedoService.mailResetPasswordSubmit(account,code,password);
                        }else {
                            message = alcedoService.mobileResetPasswordSubmit(account,code,password);
                        }
                        break;
                }

                // Qualified with the outer instance, this is the same handler that GetCodeTask
                // posts to.
                FindPasswordActivity.this.handler.sendMessage(message);
            }

            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            if (waitDialog.isShowing()){
                waitDialog.dismiss();
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();

            if (waitDialog.isShowing()){
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Receives every service result on the main thread. msg.what selects the reaction, and the
     * bundle's "msg" entry carries the server text shown by some of the toasts.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            // Falls back to the given default when the message carries no "msg" entry.
            String responseMsg = bundle.getString("msg","");

            switch (msg.what){
                // Codes 1 and 3 are the shared failures for no network and for no usable server
                // domain.
                case 1:
                    Toast.makeText(activity, getString(R.string.network_not_available),Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain),Toast.LENGTH_SHORT).show();
                    break;

                // 验证码已发送，开始倒计时
                case 136:
                    startCheckTimer(FindPasswordActivity.this);
                    break;
                // Results come in groups of four: 136–139 and 144–147 start with a code-sent case,
                // and 140–143 and 148–151 start with a reset-done case. Within each group, the
                // second code shows the server text, the third a data-format error and the fourth
                // an access error.
                case 137:
                    Toast.makeText(activity, responseMsg,Toast.LENGTH_SHORT).show();
                    break;
                case 138:
                    Toast.makeText(activity, getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 139:
                    Toast.makeText(activity, getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;

                // 密码重置成功
                case 140:
                    Toast.makeText(activity, responseMsg,Toast.LENGTH_SHORT).show();
                    // The toast is raised before finish, so the server's text still appears as the
                    // screen closes.
                    finish();
                    break;
                case 141:
                    Toast.makeText(activity, responseMsg,Toast.LENGTH_SHORT).show();
                    break;
                case 142:
                    Toast.makeText(activity, getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 143:
                    Toast.makeText(activity, getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;

                // 验证码已发送，开始倒计时
                case 144:
                    startCheckTimer(FindPasswordActivity.this);
                    break;
                case 145:
                    Toast.makeText(activity, responseMsg,Toast.LENGTH_SHORT).show();
                    break;
                case 146:
                    Toast.makeText(activity, getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 147:
                    Toast.makeText(activity, getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;

                // 密码重置成功
                case 148:
                    Toast.makeText(activity, responseMsg,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 149:
                    Toast.makeText(activity, responseMsg,Toast.LENGTH_SHORT).show();
                    break;
                case 150:
                    Toast.makeText(activity, getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 151:
                    Toast.makeText(activity, getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;
                // Any other code is ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Get-code countdown timer task of FindPasswordActivity: each tick runs FindPasswordCountdownRunnable on
     * the UI thread, which lowers the activity's time and updates its button.
     */
    public static final class CountdownTask extends TimerTask {
        /**
         * Each tick uses this screen's runOnUiThread.
         */
        public final FindPasswordActivity activity;

        public CountdownTask(FindPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Only hands the work off to the UI thread; the timer thread never touches the count
            // itself.
            activity.runOnUiThread(new FindPasswordCountdownRunnable(this));
        }
    }
}
