/*
 * Phone-number registration screen: the user enters a mobile number, asks for a verification code,
 * then submits that code with a password typed twice. Each button starts an AsyncTask that shows a
 * loading dialog, calls AlcedoService on a background thread and posts the returned Message to the
 * main-thread handler. The handler turns the Message's what code into a toast, or, for code 160,
 * into a 90-second countdown on the get-code button. The mobile, code and password fields are the
 * shared state: click listeners write them on the UI thread, and the tasks read them in
 * doInBackground.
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
 * 手机注册页面
 */
@Deprecated
public class RegisterMobileActivity extends AppCompatActivity {

    /**
     * The activity itself, set in onCreate; toasts and the tasks' loading dialogs use it.
     */
    public Context context;
    public MainApplication application;
    /**
     * Copied from the application once in onCreate. When it is null, both tasks skip the service
     * call and send no Message, so only the loading dialog opens and closes.
     */
    public AlcedoService alcedoService;

    public EditText etMobile;
    public EditText etCode;
    public EditText etPassword;
    public EditText etPasswordConfirm;
    public ImageView imgBack;
    public TextView tvSwitch;
    public Button btnGetCode;
    public Button btnConfirm;

    /**
     * A task reads these fields when its doInBackground runs, not when the task is created, so it
     * sends whatever the latest click stored.
     */
    public String mobile;
    public String code;
    public String password;

    /**
     * Replaced each time code 160 arrives, and cancelled when the countdown reaches zero or the
     * activity is destroyed.
     */
    public Timer checkTimer;

    /**
     * Seconds left on the countdown: set to 90 by code 160 and lowered by one per tick, only
     * inside runOnUiThread blocks.
     */
    public int time = 0;

    /**
     * Reassigned on every accepted click, so each holds only the latest task of its kind.
     */
    public RegisterMobileActivity.GetCodeTask getCodeTask;
    public RegisterMobileActivity.MobileRegisterTask mobileRegisterTask;

    /**
     * Bound to the main looper, so tasks can send Messages from background threads while toasts
     * and timer setup still run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // getData returns an empty Bundle when none was set, so msg falls back to the empty
            // string.
            String msg = message.getData().getString("msg", "");
            switch(message.what) {
                case 160:
                    // The button stays clickable, so a countdown may still run: it stops here.
                    if (checkTimer != null) {
                        checkTimer.cancel();
                    }
                    checkTimer = new Timer();
                    time = 90;
                    // With a 0 ms delay and a 1000 ms period, the first tick runs at once: time
                    // goes from 90 to 89, and the button shows 89 followed by the seconds text.
                    // After 90 ticks the button shows 0, and the 91st tick cancels the timer and
                    // restores the get-code label.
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
                // Codes 161, 164 and 165 show the msg text from the Message, 162 and 166 a
                // data-format error, and 163 and 167 an access error. Codes not listed are
                // ignored.
                case 161:
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 162:
                    Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 163:
                    Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                case 164:
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 165:
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 166:
                    Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 167:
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
        setContentView(R.layout.activity_register_mobile);

        // The cast requires the application class to be MainApplication; otherwise onCreate throws
        // ClassCastException.
        application = (MainApplication)getApplication();
        context = RegisterMobileActivity.this;
        alcedoService = application.alcedoService;

        etMobile = findViewById(R.id.et_mobile);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm);
        imgBack = findViewById(R.id.img_back);
        tvSwitch = findViewById(R.id.tv_switch);
        btnGetCode = findViewById(R.id.btn_get_code);
        btnConfirm = findViewById(R.id.btn_confirm);

        //返回
        imgBack.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Closing reports RESULT_CANCELED with an empty Intent to an activity that started
            // this one for a result.
            RegisterMobileActivity.this.setResult(RESULT_CANCELED, intent);
            RegisterMobileActivity.this.finish();
        });
        //切换到其他注册类型
        tvSwitch.setOnClickListener(v -> {
            // Opens RegisterActivity on top without finishing this screen, so Back returns here.
            Intent intent = new Intent(RegisterMobileActivity.this, RegisterActivity.class);
            startActivity(intent);
        });
        //获取验证码
        btnGetCode.setOnClickListener(v -> {
            // Only an empty field is rejected; a number containing spaces passes and is sent
            // exactly as typed.
            mobile = etMobile.getText().toString();
            if(mobile == null || mobile.equals("")) {
                //手机号为空时提示手机号为空
                Toast.makeText(context, getString(R.string.error_mobile_empty), Toast.LENGTH_SHORT).show();
            }else {
                //启动获取验证码线程
                getCodeTask = new RegisterMobileActivity.GetCodeTask();
                // A fresh task is made per click because an AsyncTask instance can execute only
                // once; each accepted click starts another request.
                getCodeTask.execute((Void) null);
            }
        });
        //确认
        btnConfirm.setOnClickListener(v -> {
            // All four fields are read first, then the checks run in order and only the first
            // failure shows a toast, so an empty mobile number hides any password mismatch.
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
                //启动提交手机注册信息线程
                mobileRegisterTask = new RegisterMobileActivity.MobileRegisterTask();
                // Reached only when every field is non-empty and the two passwords match exactly,
                // case included.
                mobileRegisterTask.execute((Void) null);
            }
        });

        //控制注册类型切换按钮是否展示
        ConfigEntity configEntity = application.configEntity;
        // With no config loaded, the switch link keeps the visibility set in the layout.
        if(configEntity != null) {
            // A registerType of 2 hides the link to the other registration screen; any other value
            // shows it.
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
     * 提交手机注册信息类
     */
    public class MobileRegisterTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each task builds its own dialog in onPreExecute, so two overlapping tasks show two
         * dialogs.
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
                // The fourth argument is sent as an empty string; the what code of the returned
                // Message decides what the handler shows.
                Message message = alcedoService.mobileRegisterSubmit(mobile, code, password, "");
                // sendMessage only queues the Message on the main looper; the handler runs it
                // later on the UI thread.
                handler.sendMessage(message);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // 隐藏加载对话框
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread after doInBackground returns; the isShowing
            // check skips a dialog that is already closed.
            if(waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public void onCancelled() {
            // 取消不做其他操作
            super.onCancelled();
            // Runs instead of onPostExecute when the task is cancelled, so the dialog still
            // closes.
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
            // Without a service, no Message is sent and the countdown never starts.
            if(null != alcedoService) {
                // Only the mobile number goes to the service; code 160 in the returned Message
                // starts the countdown.
                Message message = alcedoService.mobileRegisterGetCode(mobile);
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
     * Get-code countdown timer task of RegisterMobileActivity: each tick runs RegisterMobileCountdownRunnable on
     * the UI thread, which lowers the activity's time and updates its button.
     */
    public static final class CountdownTask extends TimerTask {
        public final RegisterMobileActivity activity;

        public CountdownTask(RegisterMobileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Each tick makes a new runnable and posts it to the activity's UI thread.
            activity.runOnUiThread(new RegisterMobileCountdownRunnable(this));
        }
    }
}
