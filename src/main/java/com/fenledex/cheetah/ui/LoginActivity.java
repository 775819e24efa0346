/*
 * Collects an account and password, or offers a guest login, and runs each request on an
 * AsyncTask. The task's background step calls application.alcedoService, fetches the line lists
 * after a success, and posts the service's Message to a main-looper Handler. The Handler turns the
 * message's what code into a toast, a delayed move to MainActivity, or an account-switch cleanup,
 * depending on mode. onCreate must run before any task, since it sets application, context, mode
 * and the preferences helper that the Handler and tasks read. The saved name, password and
 * remember flag are read back from the "alcedo" preferences to prefill the form.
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
import com.fenledex.cheetah.entity.TagEntity;
import com.fenledex.cheetah.util.SharedPreferencesHelper;
import com.github.shadowsocks.Core;
import com.huiguo.faster.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Login screen. The mode extra decides what a success does: mode 1 opens MainActivity, and any
 * other mode treats the login as an account switch that only closes this screen.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set in onCreate; the tasks read alcedoService, tagEntityList and configEntity through it
     * rather than holding their own copies.
     */
    public MainApplication application;
    public Context context;

    public SharedPreferencesHelper sharedPreferencesHelper;

    public EditText etAccount, etPassword;
    public CheckBox cbRemember;

    /**
     * Captured from the fields on each login click and read later by UserLoginTask on its
     * background thread, so the request uses the values typed at click time.
     */
    public String account, password;
    public UserLoginTask userLoginTask;

    /**
     * Default 1 matches the extra's default in onCreate, so an Intent without "mode" behaves as a
     * normal login.
     */
    public int mode = 1;

    /**
     * Bound to the main looper so the background tasks can hand over results with sendMessage, and
     * every toast or finish runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // getData creates an empty Bundle when none was set, so codes that come without server
            // text read an empty string here.
            String message = b.getString("msg", "");
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, getString(R.string.network_not_available),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, getString(R.string.error_no_available_server_domain),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                case 8:
                    Toast.makeText(context, getString(R.string.error_access),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                case 9:
                    Toast.makeText(context, getString(R.string.error_data_format),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                // 10 is the code UserLoginTask treats as a successful login and 6 the code
                // AutoRegisterTask treats as a successful guest registration, so both reach the
                // same success branch.
                case 10:
                    if (mode == 1){
                        // 登录成功后延迟跳转到主页
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                Intent intent = new Intent(LoginActivity.this,
                                        MainActivity.class);
                                startActivity(intent);
                                finish();
                                timer.cancel();
                            }
                        },500);

                    }else {
                        // Only this account-switch branch removes "sign_in_date" and calls
                        // Core.INSTANCE.stopService, the latter only when alcedoService exists;
                        // commit is called on the helper's editor before the screen closes.
                        sharedPreferencesHelper.editor.remove("sign_in_date");
                        sharedPreferencesHelper.editor.commit();
                        if (application.alcedoService != null) {
                            Core.INSTANCE.stopService();
                        }
                        Toast.makeText(context, getString(R.string.line_switch_account_desc) + "成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case 7:
                case 11:
                case 88:
                    // 只显示返回信息
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Static builder that stores mode as an extra; it overloads the Activity's own getIntent(),
     * which onCreate calls without arguments to read that extra back.
     */
    public static Intent getIntent(Context context, int mode) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        application = (MainApplication) getApplication();
        context = this;

        sharedPreferencesHelper = new SharedPreferencesHelper(this, "alcedo");

        mode = getIntent().getIntExtra("mode", 1);

        ImageView imgBack = findViewById(R.id.img_back);
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        cbRemember = findViewById(R.id.cb_remember);
        Button btnLogin = findViewById(R.id.btn_login);
        Button btnRegister = findViewById(R.id.btn_register);
        TextView tvRetrievePassword = findViewById(R.id.tv_retrieve_password);

        imgBack.setOnClickListener(v -> finish());
        btnRegister.setOnClickListener(v -> {
            Intent intent = RegisterActivity.getIntent(this, 0);
            startActivity(intent);
        });
        tvRetrievePassword.setOnClickListener(v -> {
            Intent intent = FindPasswordActivity.getIntent(this);
            startActivity(intent);
        });
        // Each toggle writes "remember" at once, not at login; because this listener is attached
        // before setChecked below, restoring a saved true writes the same value back.
        cbRemember.setOnCheckedChangeListener((buttonView, isChecked) ->
                sharedPreferencesHelper.put("remember", isChecked));
        btnLogin.setOnClickListener(v -> {
            account = etAccount.getText().toString();
            password = etPassword.getText().toString();
            // The account and the password are both required before the request starts.
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(context, getString(R.string.hint_input_account),
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(context, getString(R.string.hint_input_password),
                        Toast.LENGTH_SHORT).show();
            } else {
                userLoginTask = new UserLoginTask();
                // The (Void) null argument fills the varargs parameter; doInBackground ignores its
                // params.
                userLoginTask.execute((Void) null);
            }

        });
        findViewById(R.id.tv_guest_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest login needs no input: AutoRegisterTask calls autoRegister(1) and, on
                // success, runs the same line fetching as a normal login.
                new AutoRegisterTask().execute((Void) null);
            }
        });

        // 获取历史记录
        String loginName = (String) sharedPreferencesHelper.getSharedPreference("user_name_new", null);
        String passWord = (String) sharedPreferencesHelper.getSharedPreference("password", null);

        etAccount.setText(loginName);
        // The stored password goes through ViewGroupUtilsApi14.decrypt before it fills the field;
        // when nothing was saved, passWord is null and is passed as is.
        etPassword.setText(ViewGroupUtilsApi14.decrypt(passWord));
        // 获取历史记录
        boolean isRemember = (boolean) sharedPreferencesHelper.getSharedPreference("remember", false);
        cbRemember.setChecked(isRemember);

        // registerType 1 switches the account hint to mail and 2 to mobile; any other value, or no
        // configEntity, keeps the layout's own hint.
        if (application.configEntity != null){
            if (application.configEntity.registerType == 1){
                etAccount.setHint(R.string.hint_input_mail);
            }else if (application.configEntity.registerType == 2){
                etAccount.setHint(R.string.hint_input_mobile);
            }
        }
    }

    // 用户登录
    public class UserLoginTask extends AsyncTask<Void, Void, Void> {
        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is created on the UI thread here and dismissed in onPostExecute
            // or onCancelled, so it covers the login and all line requests.
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(context);
            waitDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            // With no service, no message is sent, so the dialog closes without any toast.
            if (null != application.alcedoService) {
                Message message = application.alcedoService.userLogin(account, password, 0);
                // 登录成功后获取线路，同游客登录
                if (10 == message.what) {
                    // Lines are fetched before the message is sent, so the Handler sees the
                    // success code only after getLineList, one getLineLoad per tag and
                    // getLineAloneList have returned; tagEntityList is read after getLineList, and
                    // the per-tag step is skipped when it is null.
                    application.alcedoService.getLineList();
                    if (application.tagEntityList != null) {
                        for (TagEntity tagEntity : application.tagEntityList) {
                            application.alcedoService.getLineLoad(tagEntity.getId());
                        }
                    }
                    application.alcedoService.getLineAloneList();
                }
                // Any other code skips the line requests and goes straight to the Handler.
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
            if (waitDialog.isShowing())
                waitDialog.dismiss();
        }
    }

    public class AutoRegisterTask extends AsyncTask<Void, Void, Void> {
        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(context);
            waitDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            if (null != application.alcedoService) {
                Message message = application.alcedoService.autoRegister(1);
                // Here 6, not 10, marks success, matching the other case label of the Handler's
                // success branch.
                if (6 == message.what) {
                    // 登录成功后获取配置信息
                    application.alcedoService.getLineList();
                    if (application.tagEntityList != null) {
                        // 遍历集合
                        for (TagEntity tagEntity : application.tagEntityList) {
                            // 获取tag下线路详细信息
                            application.alcedoService.getLineLoad(tagEntity.getId());
                        }
                    }
                    // 获取独立线路
                    application.alcedoService.getLineAloneList();
                }
                // 反馈信息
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
}
