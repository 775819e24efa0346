/*
 * Collects an account, verification code and password, checks them on the main thread, then runs a
 * get-code or register call in an AsyncTask whose result Message goes to handler. The config's
 * registerType picks the mail or mobile service calls; when the type is neither 1 nor 2, the
 * account text decides, by whether it contains "@". handler turns each result code into a Toast, a
 * 90-second countdown on the get-code button, or, after a successful registration, a new
 * MainActivity task. The tasks read the account, code and password fields, so the click handlers
 * must fill them before calling execute().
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.service.AlcedoService;
import com.huiguo.faster.R;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Holds configEntity and the service this screen uses; the cast in onCreate requires the app's
     * Application to be a MainApplication.
     */
    public MainApplication application;

    // 服务连接
    public AlcedoService alcedoService;
    // 注册任务
    public RegisterTask registerTask;
    // 获取验证码任务
    public GetCodeTask getCodeTask;
    // 检测定时器
    public Timer checkTimer;
    // 定时时间
    public int time;

    // 上下文
    public Context context;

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

    /**
     * Copied from the inputs only after every check passes, and read by RegisterTask on its worker
     * thread.
     */
    public String code;

    /**
     * Sent with the registration and, after a success code, to userLogin together with account.
     */
    public String password;

    /**
     * time is 0 whenever no countdown is running; a countdown tick that sees 0 re-enables the
     * get-code button.
     */
    public RegisterActivity(){
        super();
        time = 0;
    }

    /**
     * Builds the launch Intent and puts the given value under the "mode" extra.
     */
    public static Intent getIntent(Context context, int mode) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The service reference is copied once below, so the tasks use that copy, while
        // RegisterTask's auto-login reads application.alcedoService again.
        application = (MainApplication) getApplication();
        context = this;
        alcedoService = application.alcedoService;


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
            // Only an exactly empty string is rejected, so an account of just spaces is accepted.
            if ("".equals(etAccount.getText().toString())){
                Toast.makeText(context,getString(R.string.error_empty_account),Toast.LENGTH_SHORT).show();
                return;
            }

            // The field is set before execute() because GetCodeTask reads it from its worker
            // thread.
            account = etAccount.getText().toString();
            getCodeTask = new GetCodeTask();
            getCodeTask.execute();
        });

        // 确认注册
        btnConfirm.setOnClickListener(v -> {

            // The checks run in order and stop at the first failure, so only one Toast shows: with
            // the account filled and everything else empty, only error_empty_code appears.
            if ("".equals(etAccount.getText().toString())){
                Toast.makeText(context,getString(R.string.error_empty_account),Toast.LENGTH_SHORT).show();
                return;
            }

            if ("".equals(etCode.getText().toString())){
                Toast.makeText(context,getString(R.string.error_empty_code),Toast.LENGTH_SHORT).show();
                return;
            }

            if ("".equals(etPassword.getText().toString())){
                Toast.makeText(context,getString(R.string.error_empty_password),Toast.LENGTH_SHORT).show();
                return;
            }

            if ("".equals(etPasswordConfirm.getText().toString())){
                Toast.makeText(context,getString(R.string.error_empty_password_confirm),Toast.LENGTH_SHORT).show();
                return;
            }

            // The two password texts must match exactly, including case and spaces.
            if (!etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())){
                Toast.makeText(context,getString(R.string.error_password_confirm),Toast.LENGTH_SHORT).show();
                return;
            }

            if (!cbAgree.isChecked()){
                Toast.makeText(context,getString(R.string.error_no_agree),Toast.LENGTH_SHORT).show();
                return;
            }

            // Registration needs a loaded config whose registerType is not 0; a null config or
            // type 0 falls through to the error Toast below.
            if (application.configEntity != null){
                if (application.configEntity.registerType != 0){
                    account = etAccount.getText().toString();
                    code = etCode.getText().toString();
                    password = etPassword.getText().toString();
                    registerTask = new RegisterTask();
                    registerTask.execute();
                    return;
                }
            }
            Toast.makeText(context,getString(R.string.error_no_available_register_type),Toast.LENGTH_SHORT).show();
        });

        // The hint follows the register type: 1 asks for a mail address, 2 for a mobile number,
        // and any other type keeps the hint from the layout.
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
        // Passes the title and the config's URL to WebViewActivity under the "title" and "url"
        // extras.
        Intent intent = new Intent(RegisterActivity.this,WebViewActivity.class);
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
        Intent intent = new Intent(RegisterActivity.this,WebViewActivity.class);
        intent.putExtra("title", getString(R.string.title_privacy));
        intent.putExtra("url", application.configEntity.privacyUrl);
        startActivity(intent);
    }

    /**
     * 注册异步任务
     */
    public class RegisterTask extends AsyncTask<Object,Object,Object> {

        /**
         * Created in onPreExecute on the main thread, and dismissed in onPostExecute or
         * onCancelled.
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
            // The loading dialog stays up for the whole background call.
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(context);
            waitDialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // With no service or no config, no message is sent, so the dialog closes without any
            // Toast.
            if (alcedoService != null && application.configEntity != null){

                // The application's invitation code goes with either submit call.
                String invitationCode = application.getInvitationCode();

                Message msg;
                if (application.configEntity.registerType == 1){
                    msg = alcedoService.mailRegisterSubmit(account,code,password,invitationCode);
                }else if (application.configEntity.registerType == 2){
                    msg = alcedoService.mobileRegisterSubmit(account,code,password,invitationCode);
                }else {
                    if (account.contains("@")){
                        msg = alcedoService.mailRegisterSubmit(account,code,password,invitationCode);
                    }else {
                        msg = alcedoService.mobileRegisterSubmit(account,code,password,invitationCode);
                    }
                }

                // 注册成功后自动登录
                if (msg.what == 156 || msg.what == 164){
                    application.alcedoService.userLogin(account,password,0);
                }

                // Posting to the main-looper handler moves the Toasts and button changes onto the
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
         * Lives from onPreExecute to onPostExecute or onCancelled, as in RegisterTask.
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
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(context);
            waitDialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Same type-based choice as RegisterTask, but with the get-code calls, no invitation
            // code and no login.
            if (alcedoService != null && application.configEntity != null){
                Message msg;
                if (application.configEntity.registerType == 1){
                    msg = alcedoService.mailRegisterGetCode(account);
                }else if (application.configEntity.registerType == 2){
                    msg = alcedoService.mobileRegisterGetCode(account);
                }else {
                    if (account.contains("@")){
                        msg = alcedoService.mailRegisterGetCode(account);
                    }else {
                        msg = alcedoService.mobileRegisterGetCode(account);
                    }
                }
                // The result reaches handler on the main thread.
                handler.sendMessage(msg);
            }
            return null;
        }
    }

    // 消息处理器
    public final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Service results carry server text under "msg" in their data Bundle; a missing key
            // gives "", so the cases that show it display an empty Toast instead of failing on
            // null.
            final String message = msg.getData().getString("msg","");

            // Apart from 1 and 3, codes come in groups of four: the first starts the countdown or
            // finishes registration, and the next three show the server text, a data-format error
            // and an access error, for example 152 to 155 and 156 to 159.
            switch (msg.what){
                case 1:
                    Toast.makeText(context,getString(R.string.network_not_available),Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context,getString(R.string.error_no_available_server_domain),Toast.LENGTH_SHORT).show();
                    break;

                // 获取验证码
                case 152:
                    // time starts at 90 and the task fires at once, then every 1000 ms. Each tick
                    // lowers time and shows it on the disabled button: 89 at 0 s and 0 at about 89
                    // s. The tick at about 90 s sees 0, restores and re-enables the button, and
                    // cancels the timer.
                    checkTimer = new Timer();
                    time = 90;
                    checkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask.run is called on the Timer's own thread, so the button
                            // updates are moved to the UI thread.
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
                case 153:
                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                    break;
                case 154:
                    Toast.makeText(context,getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 155:
                    Toast.makeText(context,getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;

                // 注册
                case 156:
                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();

                    // NEW_TASK together with CLEAR_TASK drops this screen and the rest of the
                    // task, so Back cannot return to registration.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setAction("com.flybird.alcedo.action.relogin");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                case 157:
                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                    break;
                case 158:
                    Toast.makeText(context,getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 159:
                    Toast.makeText(context,getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;

                // 获取验证码
                case 160:
                    // Same countdown as for code 152.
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
                case 161:
                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                    break;
                case 162:
                    Toast.makeText(context,getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 163:
                    Toast.makeText(context,getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;

                // 注册
                case 164:
                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();

                    // Same restart of MainActivity as for code 156.
                    Intent intent1 = new Intent(context, MainActivity.class);
                    intent1.setAction("com.flybird.alcedo.action.relogin");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                    break;
                case 165:
                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                    break;
                case 166:
                    Toast.makeText(context,getString(R.string.error_data_format),Toast.LENGTH_SHORT).show();
                    break;
                case 167:
                    Toast.makeText(context,getString(R.string.error_access),Toast.LENGTH_SHORT).show();
                    break;
                // Any other code is ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Get-code countdown timer task of RegisterActivity: each tick runs RegisterCountdownRunnable on
     * the UI thread, which lowers the activity's time and updates its button.
     */
    public static final class CountdownTask extends TimerTask {
        public final RegisterActivity activity;

        public CountdownTask(RegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new RegisterCountdownRunnable(this));
        }
    }
}
