/*
 * Resets a password by mobile number in two server steps: GetCodeTask asks alcedoService to send a
 * code, and MobileResetPasswordTask submits number, code and new password. Both tasks make the
 * call off the UI thread and pass the returned Message to a main-looper Handler. That Handler
 * toasts by what code, starts a 90-step once-a-second countdown on the get-code button for code
 * 136, and closes the screen for code 140. The click handlers validate input and copy it into the
 * mobile, code and password fields that the tasks then read, so a task is started only after its
 * click has filled them.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.service.AlcedoService;
import com.huiguo.faster.R;

import java.util.Timer;
import java.util.TimerTask;

public class MobileFindPasswordActivity extends BaseActivity {

    public EditText etMobile, etCode, etPassword, etPasswordConfirm;
    public ImageView imgBack;
    public TextView tvSwitch;
    public Button btnGetCode, btnConfirm;
    /**
     * Non-null only while a countdown runs; the tick nulls it when time reaches 0, and onDestroy
     * cancels it.
     */
    public Timer checkTimer;
    // 验证码倒计时剩余秒数，初始允许获取验证码
    public int time = 0;

    public String mobile, code, password;

    /**
     * Copied from application once in onCreate; a service set on application later is not seen by
     * this screen, and while it is null both tasks send nothing and only show and close their
     * dialog.
     */
    public AlcedoService alcedoService;

    public GetCodeTask getCodeTask;
    public MobileResetPasswordTask mobileResetPasswordTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_find_password);

        alcedoService = application.alcedoService;

        etMobile = findViewById(R.id.et_mobile);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm);
        imgBack = findViewById(R.id.img_back);
        tvSwitch = findViewById(R.id.tv_switch);
        btnGetCode = findViewById(R.id.btn_get_code);
        btnConfirm = findViewById(R.id.btn_confirm);

        imgBack.setOnClickListener(v -> finish());
        // finish is called first, yet startActivity still opens FindPasswordActivity; this screen
        // just leaves the back stack.
        tvSwitch.setOnClickListener(v -> {
            finish();
            Intent intent = FindPasswordActivity.getIntent(activity);
            startActivity(intent);
        });
        btnGetCode.setOnClickListener(v -> {
            mobile = etMobile.getText().toString();
            if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(activity, R.string.hint_input_mobile, Toast.LENGTH_SHORT).show();
                return;
            }
            // The pattern check applies only when configEntity exists; without it any non-empty
            // number is sent.
            if (application.configEntity != null && !application.configEntity.isMobileRegEx(mobile)) {
                Toast.makeText(activity, R.string.hint_mobile_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            getCodeTask = new GetCodeTask();
            getCodeTask.execute((Void) null);
        });
        btnConfirm.setOnClickListener(v -> {
            mobile = etMobile.getText().toString();
            if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(activity, R.string.hint_input_mobile, Toast.LENGTH_SHORT).show();
                return;
            }
            if (application.configEntity != null && !application.configEntity.isMobileRegEx(mobile)) {
                Toast.makeText(activity, R.string.hint_mobile_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            code = etCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(activity, R.string.hint_input_code, Toast.LENGTH_SHORT).show();
                return;
            }
            password = etPassword.getText().toString();
            // Both password fields need at least 6 characters and must match: "12345" is rejected
            // for length, and "123456" against "123457" gets the confirm hint.
            if (TextUtils.isEmpty(password) || password.length() < 6) {
                Toast.makeText(activity, R.string.hint_password_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            String passwordConfirm = etPasswordConfirm.getText().toString();
            if (TextUtils.isEmpty(passwordConfirm) || passwordConfirm.length() < 6) {
                Toast.makeText(activity, R.string.hint_password_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!password.equals(passwordConfirm)) {
                Toast.makeText(activity, R.string.hint_password_confirm, Toast.LENGTH_SHORT).show();
                return;
            }
            mobileResetPasswordTask = new MobileResetPasswordTask();
            mobileResetPasswordTask.execute((Void) null);
        });

        // registerType 2 hides the switch to the other reset screen, any other value shows it, and
        // a null configEntity leaves the layout's visibility.
        if (null != application.configEntity) {
            if (application.configEntity.registerType == 2) {
                tvSwitch.setVisibility(View.GONE);
            } else {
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

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // getData creates an empty Bundle when none was set, so codes without server text read
            // an empty string.
            String message = b.getString("msg", "");
            switch (msg.what) {
                case 1:
                    Toast.makeText(activity, getString(R.string.network_not_available),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Reached from GetCodeTask's reply: the timer starts with no delay and fires every
                // 1000 ms, so the first tick lowers time from 90 to 89 and disables the button at
                // once; after 89 ticks time hits 0, the timer is cancelled and the button comes
                // back with its get_code label.
                case 136:
                    // 启动倒计计时
                    checkTimer = new Timer();
                    time = 90;
                    checkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            time -= 1;
                            if (time <= 0) {
                                if (checkTimer != null) {
                                    checkTimer.cancel();
                                    checkTimer = null;
                                }
                                // Timer ticks run on the timer's own thread, so button changes are
                                // posted to this main-looper handler.
                                handler.post(() -> {
                                    btnGetCode.setEnabled(true);
                                    btnGetCode.setText(R.string.get_code);
                                });
                            } else {
                                handler.post(() -> {
                                    btnGetCode.setEnabled(false);
                                    // The posted runnable reads time when it runs on the UI
                                    // thread, not when it was posted.
                                    btnGetCode.setText(String.format(getString(R.string.get_code_again), time));
                                });
                            }
                        }
                    }, 0, 1000);
                    break;
                case 137:
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case 138:
                    Toast.makeText(activity, getString(R.string.error_data_format),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 139:
                    Toast.makeText(activity, getString(R.string.error_access),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Only this code closes the screen after showing the server text; 137 and 141 show
                // the text and stay.
                case 140:
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 141:
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                    break;
                case 142:
                    Toast.makeText(activity, getString(R.string.error_data_format),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 143:
                    Toast.makeText(activity, getString(R.string.error_access),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public class GetCodeTask extends AsyncTask<Void, Void, Void> {
        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown here on the UI thread and closed in onPostExecute or
            // onCancelled, so it stays up for the whole server call.
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
            waitDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            // mobile was set and validated by the get-code click before this task was created.
            if (null != alcedoService) {
                Message message = alcedoService.mobileResetPasswordGetCode(mobile);
                handler.sendMessage(message);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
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
    }

    public class MobileResetPasswordTask extends AsyncTask<Void, Void, Void> {
        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
            waitDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            if (null != alcedoService) {
                // mobile, code and password are the values the confirm click validated; the
                // confirm field itself is not sent.
                Message message = alcedoService.mobileResetPasswordSubmit(
                        mobile, code, password);
                handler.sendMessage(message);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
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
    }

    /**
     * Get-code countdown timer task of MobileFindPasswordActivity: each tick runs MobileFindPasswordCountdownRunnable on
     * the UI thread, which lowers the activity's time and updates its button.
     */
    public static final class CountdownTask extends TimerTask {
        /**
         * The timer thread touches the activity only through runOnUiThread in run.
         */
        public final MobileFindPasswordActivity activity;

        public CountdownTask(MobileFindPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Timer calls run on its own thread, so runOnUiThread posts the runnable to the main
            // thread instead of running it inline.
            activity.runOnUiThread(new MobileFindPasswordCountdownRunnable(this));
        }
    }
}
