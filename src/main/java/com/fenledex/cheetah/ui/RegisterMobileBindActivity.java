/*
 * Mobile-binding screen: the user enters a mobile number, requests a verification code, then
 * submits the code with a password typed twice. Each button starts an AsyncTask that shows its own
 * loading dialog, calls AlcedoService on a background thread and hands the returned Message to a
 * main-looper handler. The handler shows a toast for most what codes, and on code 128 starts a
 * 90-second countdown on the get-code button. The mobile, code and password fields link the click
 * listeners, which fill them on the UI thread, to the tasks that read them later.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.entity.ConfigEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.huiguo.faster.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号绑定页面
 */
@Deprecated
public class RegisterMobileBindActivity extends AppCompatActivity {

    /**
     * The activity itself, assigned in onCreate and used as the context for toasts and loading
     * dialogs.
     */
    public Context context;
    public MainApplication application;
    /**
     * Read from the application once in onCreate. If it is null, neither task calls the service or
     * sends a Message.
     */
    public AlcedoService alcedoService;

    public EditText etMobile;
    public EditText etCode;
    public EditText etPassword;
    public EditText etPasswordConfirm;
    public ImageView imgBack;
    public TextView tvLogin;
    public TextView tvSwitch;
    public Button btnGetCode;
    public Button btnConfirm;

    /**
     * Set by a click on the UI thread and read by the task's doInBackground, which uses whatever
     * value the latest click stored.
     */
    public String mobile;
    public String code;
    public String password;

    /**
     * A new Timer is made for each code 128; it is cancelled at zero or in onDestroy.
     */
    public Timer checkTimer;

    /**
     * Countdown seconds: 90 when code 128 arrives, minus one per tick, changed only on the UI
     * thread.
     */
    public int time = 0;

    public GetCodeTask getCodeTask;
    public BindMobileTask bindMobileTask;

    /**
     * Uses the main looper so Messages sent from the tasks' background threads are handled where
     * views and toasts may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Without a Bundle, getData gives an empty one, so msg becomes the empty string.
            String msg = message.getData().getString("msg", "");
            switch(message.what) {
                case 128:
                    // The button stays clickable, so a countdown may still run: it stops here.
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    checkTimer = new Timer();
                    time = 90;
                    // The first tick fires at once and later ones every 1000 ms: 90 drops to 89
                    // and the button shows 89 plus the seconds text. The button reaches 0 after 90
                    // ticks, and the next tick cancels the timer and puts back the get-code text.
                    checkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Ticks run on the timer's thread; the button changes on the UI thread.
                            runOnUiThread(() -> {
                                if(time == 0) {
                                    checkTimer.cancel();
                                    btnGetCode.setText(getString(R.string.get_code));
                                }else {
                                    time--;
                                    btnGetCode.setText(time + getString(R.string.seconds));
                                }
                            });
                        }
                    }, 0, 1000);
                    break;
                // Codes 129, 132 and 133 toast the msg text, 130 and 134 a data-format error, and
                // 131 and 135 an access error; unlisted codes do nothing.
                case 129:
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 130:
                    Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 131:
                    Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                case 132:
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 133:
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 134:
                    Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 135:
                    Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(context, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile_bind);

        // Throws ClassCastException unless the application class is MainApplication.
        application = (MainApplication)getApplication();
        context = RegisterMobileBindActivity.this;
        alcedoService = application.alcedoService;

        etMobile = findViewById(R.id.et_mobile);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm);
        imgBack = findViewById(R.id.img_back);
        // Its click finishes the screen without calling setResult, so a caller waiting for a
        // result gets RESULT_CANCELED by default.
        tvLogin = findViewById(R.id.tv_login);
        tvSwitch = findViewById(R.id.tv_switch);
        btnGetCode = findViewById(R.id.btn_get_code);
        btnConfirm = findViewById(R.id.btn_confirm);

        //关闭
        imgBack.setOnClickListener(v -> {
            Intent intent = new Intent();
            // The close icon sets RESULT_CANCELED explicitly with an empty Intent before
            // finishing.
            RegisterMobileBindActivity.this.setResult(RESULT_CANCELED, intent);
            RegisterMobileBindActivity.this.finish();
        });
        //返回登录
        tvLogin.setOnClickListener(v -> RegisterMobileBindActivity.this.finish());
        //切换到其他注册类型
        tvSwitch.setOnClickListener(v -> {
            // RegisterActivity opens above this screen, which stays in the back stack.
            Intent intent = new Intent(RegisterMobileBindActivity.this, RegisterActivity.class);
            startActivity(intent);
        });
        //获取验证码
        btnGetCode.setOnClickListener(v -> {
            // Only an empty string is refused; any other text, spaces included, goes to the
            // service unchanged.
            mobile = etMobile.getText().toString();
            if(mobile == null || mobile.equals("")) {
                //手机号为空时提示手机号为空
                Toast.makeText(context, getString(R.string.error_mobile_empty), Toast.LENGTH_SHORT).show();
            }else {
                //启动获取验证码线程
                getCodeTask = new GetCodeTask();
                // An AsyncTask runs once, so every accepted click builds a new one.
                getCodeTask.execute((Void) null);
            }
        });
        //确认
        btnConfirm.setOnClickListener(v -> {
            // All fields are read before checking. The first failing check shows its toast and
            // nothing else runs, so only one error appears per click.
            mobile = etMobile.getText().toString();
            code = etCode.getText().toString();
            password = etPassword.getText().toString();
            String passwordConfirm = etPasswordConfirm.getText().toString();
            if(mobile == null || mobile.equals("")) {
                //手机号为空时提示手机号为空
                Toast.makeText(context, getString(R.string.error_mobile_empty), Toast.LENGTH_SHORT).show();
            }else if(code == null || code.equals("")) {
                //验证码为空时提示验证码为空
                Toast.makeText(context, getString(R.string.error_code_empty), Toast.LENGTH_SHORT).show();
            }else if(password == null || password.equals("")) {
                //密码为空时提示密码为空
                Toast.makeText(context, getString(R.string.error_password_empty), Toast.LENGTH_SHORT).show();
            }else if(passwordConfirm == null || passwordConfirm.equals("")) {
                //密码为空时提示密码为空
                Toast.makeText(context, getString(R.string.error_password_confirm_empty), Toast.LENGTH_SHORT).show();
            }else if(!password.equals(passwordConfirm)) {
                //密码两次输入不一致时提示密码两次输入不一致
                Toast.makeText(context, getString(R.string.error_password_not_equals), Toast.LENGTH_SHORT).show();
            }else {
                //启动提交手机号绑定线程
                bindMobileTask = new BindMobileTask();
                // Runs only once all four fields are non-empty and both passwords are equal,
                // compared case-sensitively.
                bindMobileTask.execute((Void) null);
            }
        });

        //控制注册类型切换按钮是否展示
        ConfigEntity configEntity = application.configEntity;
        // A null config leaves the switch link as the layout sets it.
        if(configEntity != null) {
            // The switch link is hidden for registerType 2 and shown for every other value.
            if(configEntity.registerType == 2) {
                tvSwitch.setVisibility(View.GONE);
            }else {
                tvSwitch.setVisibility(View.VISIBLE);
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

    /**
     * 用户提交绑定手机号类
     */
    public class BindMobileTask extends AsyncTask<Void, Void, Void> {

        /**
         * One dialog per task, created in onPreExecute on the UI thread.
         */
        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(context);
            waitDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            if(alcedoService != null) {
                // Submits the mobile number, code and password; the handler reacts to the what
                // code of the returned Message.
                Message message = alcedoService.bindMobileSubmit(mobile, code, password);
                // The Message is queued to the main looper from this background thread and handled
                // there later.
                handler.sendMessage(message);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // 隐藏加载对话框
            super.onPostExecute(aVoid);
            // After doInBackground returns, this runs on the UI thread and closes the dialog if it
            // is still shown.
            if(waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public void onCancelled() {
            // 取消不做其他操作
            super.onCancelled();
            // A cancelled task gets this call instead of onPostExecute, so its dialog is still
            // dismissed.
            if(waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * 获取验证码类
     */
    public class GetCodeTask extends AsyncTask<Void, Void, Void> {

        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(context);
            waitDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            if(null != alcedoService) {
                // Sends only the mobile number; a returned code of 128 starts the countdown.
                Message message = alcedoService.bindMobileGetCode(mobile);
                handler.sendMessage(message);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // 隐藏加载对话框
            super.onPostExecute(aVoid);
            if(waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public void onCancelled() {
            // 取消不做其他操作
            super.onCancelled();
            if(waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Get-code countdown timer task of RegisterMobileBindActivity: each tick runs RegisterMobileBindCountdownRunnable on
     * the UI thread, which lowers the activity's time and updates its button.
     */
    public static final class CountdownTask extends TimerTask {
        public final RegisterMobileBindActivity activity;

        public CountdownTask(RegisterMobileBindActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Posts a new runnable to the activity's UI thread on every tick.
            activity.runOnUiThread(new RegisterMobileBindCountdownRunnable(this));
        }
    }
}
