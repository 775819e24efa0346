/*
 * Lets the user bind an email address in two steps: request a verification code, then submit the
 * address with that code. Each button starts an AsyncTask that shows a loading dialog and calls
 * the application's AlcedoService off the main thread. The task forwards the returned Message to
 * the main-thread handler, which shows a toast, starts the resend countdown or closes the screen.
 * The countdown runs on a Timer thread and shares the time field and the get-code button with the
 * UI thread.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.service.AlcedoService;
import com.huiguo.faster.R;

import java.util.Timer;
import java.util.TimerTask;

public class BindMailActivity extends BaseActivity{
    /****************************************************变量********************************************************/
    public AlcedoService alcedoService;

    /**
     * Set from the input field on each click and then read by the tasks' background threads.
     */
    public String mail;
    public String code;
    public Timer checkTimer;
    /**
     * Seconds left in the resend countdown. The handler sets it to 90, and Cd_Send_Safe_Code
     * lowers it on the Timer thread.
     */
    public int time = 0;

    public EditText etMail;
    public EditText etCode;
    public ImageView imgBack;
    public Button btnGetCode;
    public Button btnConfirm;

    public GetCodeTask getCodeTask;
    public BindMailTask bindMailTask;
    /****************************************************线程控制********************************************************/
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String msgStr = bundle.getString("msg", "");
            switch (msg.what) {
                case 1://网络请求错误
                    Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 3://获取域名失败
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
                case 120://开启倒计时
                    // A new Timer is created for each such message; the first tick fires at once
                    // and the rest follow every second.
                    checkTimer = new Timer();
                    time = 90;
                    checkTimer.schedule(new Cd_Send_Safe_Code(), 0, 1000);
                    break;
                case 121:
                case 125:
                    Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
                    break;

                case 122:
                case 126:
                    Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;

                case 123:
                case 127:
                    Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;

                // The only result that closes the screen, after showing the server's text.
                case 124:
                    Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
                    finish();
                    break;

            }
        }
    };
    /*****************************************************初始化********************************************************/
    public static Intent getIntent(Context context) {
        return new Intent(context, BindMailActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mail);

        // Read from the application once. If it is null, both tasks skip the request and only
        // close their dialog.
        alcedoService = application.alcedoService;

        etMail = findViewById(R.id.et_mail);
        etCode = findViewById(R.id.et_code);
        imgBack = findViewById(R.id.img_back);
        btnGetCode = findViewById(R.id.btn_get_code);
        btnConfirm = findViewById(R.id.btn_confirm);

        imgBack.setOnClickListener(v -> {
            finish();
        });

        btnGetCode.setOnClickListener(v -> {
            mail = etMail.getText().toString();
            // Only an empty field is rejected; whitespace or a malformed address is passed on to
            // the service.
            if (mail.length() > 0) {
                getCodeTask = new GetCodeTask();
                getCodeTask.execute();
            } else {
                Toast.makeText(activity, getString(R.string.please_input_mail), Toast.LENGTH_SHORT).show();
            }
        });

        btnConfirm.setOnClickListener(v -> {
            mail = etMail.getText().toString();
            code = etCode.getText().toString();
            if (!(mail.length() > 0)) {
                Toast.makeText(activity, getString(R.string.please_input_mail), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!(code.length() > 0)) {
                Toast.makeText(activity, getString(R.string.please_input_verification_code), Toast.LENGTH_SHORT).show();
                return;
            }
            // A new task is built on each press because an AsyncTask instance can run only once.
            bindMailTask = new BindMailTask();
            bindMailTask.execute();
        });
    }

    /**
     * A countdown still running stops with the screen.
     */
    @Override
    public void onDestroy() {
        // super runs first, which also drops this screen from the application's list in
        // BaseActivity.
        super.onDestroy();
        if (checkTimer != null) {
            checkTimer.cancel();
        }
    }

    /****************************************************线程任务********************************************************/
    public class GetCodeTask extends AsyncTask {
        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Created here on the UI thread and closed in onPostExecute or onCancelled, so the
            // dialog stays up for the whole request.
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
            waitDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            if (alcedoService != null) {
                // Runs on a background thread. The service result is posted to the handler rather
                // than returned, which leaves onPostExecute only to close the dialog.
                Message msg = alcedoService.bindMailGetCode(mail);
                handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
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

    public class BindMailTask extends AsyncTask {
        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);
            waitDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            if (alcedoService != null) {
                // Sends the address and code read when confirm was pressed; the third argument is
                // passed as an empty string.
                Message msg = alcedoService.bindEmailSubmit(mail, code, "");
                handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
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
    /*****************************************************验证码倒计时********************************************************/
    private class Cd_Send_Safe_Code extends TimerTask {
        @Override
        public void run() {
            // Trace from time = 90: the first tick, at 0 s, makes it 89 and shows 89. The 89th
            // tick, at 88 s, shows 1. The 90th tick, at 89 s, reaches 0, restores the button text
            // and clickability, and cancels the timer.
            time--;
            if (time > 0) {
                runOnUiThread(() -> {
                    btnGetCode.setText(time + getString(R.string.SMS_cd));
                    // The button is set unclickable on every tick, so no second code request can
                    // start while the countdown runs.
                    btnGetCode.setClickable(false);
                });
            } else {
                runOnUiThread(() -> {
                    btnGetCode.setText(getString(R.string.verification_code));
                    btnGetCode.setClickable(true);
                });
                checkTimer.cancel();
            }
        }
    }

    /**
     * Get-code countdown timer task of BindMailActivity: each tick runs BindMailCountdownRunnable on
     * the UI thread, which lowers the activity's time and updates its button.
     */
    public static final class CountdownTask extends TimerTask {
        public final BindMailActivity activity;

        /**
         * A static nested class has no outer instance, so the activity is passed in and kept here
         * to reach runOnUiThread.
         */
        public CountdownTask(BindMailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new BindMailCountdownRunnable(this));
        }
    }
}
