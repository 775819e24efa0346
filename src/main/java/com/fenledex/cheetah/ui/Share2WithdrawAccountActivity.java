/*
 * Lets the user enter and submit a withdrawal account made of a card number, a holder name and a
 * password. The card and name fields are prefilled from application.withdrawAccountEntity when the
 * screen opens. Submit checks the fields on the main thread, then AccountSubmitTask posts them as
 * a form on a worker thread, parses the decrypted JSON reply into a Message and returns it to
 * onPostExecute. On success the submitted values become the new application.withdrawAccountEntity,
 * the activity returns RESULT_OK and finishes; other codes show a toast and leave the form as it
 * is.
 */
package com.fenledex.cheetah.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.fenledex.cheetah.entity.PublicResponseEntity;
import com.fenledex.cheetah.entity.Share2WithdrawAccountEntity;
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

public class Share2WithdrawAccountActivity extends BaseActivity {
    /**
     * Main-looper handler mapping the shared result codes to toasts, with 168 refilling the card
     * and name fields from application.withdrawAccountEntity.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String tip = bundle.getString("msg", "");
            switch (msg.what) {
                case 1:
                    //没有能用的网络
                    Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    //服务器地址都校验过了，都不能用
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
                case 168:
                    //成功
                    Share2WithdrawAccountEntity withdrawAccountEntity = application.withdrawAccountEntity;
                    if (withdrawAccountEntity != null) {
                        // Only card and name are restored; the password field is never filled from
                        // stored data.
                        etWithdrawnAccount.setText(withdrawAccountEntity.paycard);
                        etWithdrawnName.setText(withdrawAccountEntity.payname);
                    }
                    break;
                case 169:
                    //失败
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                    break;
                case 170:
                    //服务器异常
                    Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 171:
                    //访问异常
                    Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    public ImageView imgBack;

    public EditText etWithdrawnAccount;
    public EditText etWithdrawnName;
    public EditText etWithdrawnPwd;
    public Button btnSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share2_withdraw_account);

        imgBack = findViewById(R.id.img_back);
        etWithdrawnAccount = findViewById(R.id.et_withdraw_account_card);
        etWithdrawnName = findViewById(R.id.et_withdraw_account_name);
        etWithdrawnPwd = findViewById(R.id.et_withdraw_account_pwd);
        btnSubmit = findViewById(R.id.btn_withdraw_account_submit);

        imgBack.setOnClickListener(v -> finish());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the card number is trimmed; name and password are checked and sent exactly
                // as typed, so for example a name of two spaces passes the empty check.
                String paycard = etWithdrawnAccount.getText().toString().trim();
                String payname = etWithdrawnName.getText().toString();
                String password = etWithdrawnPwd.getText().toString();
                // Checks run in the order card, name, password; the first empty field shows its
                // toast and stops the submit.
                if ("".equals(paycard)) {
                    Toast.makeText(activity, getString(R.string.input_account_card), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(payname)) {
                    Toast.makeText(activity, getString(R.string.input_account_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(password)) {
                    Toast.makeText(activity, getString(R.string.input_account_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The account type is always sent as "0", and on success it is stored as the
                // number 0.
                String paytype = "0";
                // Parameters go in the fixed order paytype, paycard, payname, password, which
                // doInBackground reads by index.
                new AccountSubmitTask().execute(paytype, paycard, payname, password);
            }
        });

        // Prefills from the account already held by the application, if there is one; the password
        // field stays empty.
        Share2WithdrawAccountEntity withdrawAccountEntity = application.withdrawAccountEntity;
        if (withdrawAccountEntity != null) {
            etWithdrawnAccount.setText(withdrawAccountEntity.paycard);
            etWithdrawnName.setText(withdrawAccountEntity.payname);
        }
    }

    /**
     * Unlike the list screens, this task carries its result back as its return value and handles
     * it in onPostExecute on the main thread.
     */
    public class AccountSubmitTask extends AsyncTask<String, Void, Object> {
        @Override
        public Object doInBackground(String... params) {
            AlcedoService alcedoService = application.alcedoService;
            // Stays null when the service is missing, and onPostExecute then does nothing.
            Message message = null;
            if (alcedoService != null) {
                String paytype = params[0];
                String paycard = params[1];
                String payname = params[2];
                // The typed password is sent under the form key oldpwd.
                String oldPassword = params[3];
                message = new Message();
                // The URL is the application's serverDomain plus fixed query parameters ending in
                // lang=, and GeneratedOutlineSupport.outline5 builds the final string from the
                // application and this builder.
                StringBuilder urlBuilder = new StringBuilder().append(alcedoService.application.serverDomain)
                        .append("?p=hgr&c=1&t=tgfl_sk_submit&lang=");
                String url = GeneratedOutlineSupport.outline5(alcedoService.application, urlBuilder);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                OkHttpClient httpClient = GeneratedOutlineSupport.outline26(alcedoService, clientBuilder, clientBuilder);
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                // userEntity.accessKey is read without a null check, so a user entity must be set
                // before submitting.
                formBodyBuilder.add("AccessKey", alcedoService.application.userEntity.accessKey);
                formBodyBuilder.add("oldpwd", oldPassword);
                formBodyBuilder.add("paycard", paycard);
                formBodyBuilder.add("payname", payname);
                formBodyBuilder.add("paytype", paytype);
                // call.execute below blocks until the reply arrives, which is allowed here only
                // because doInBackground runs off the main thread.
                Call call = GeneratedOutlineSupport.outline22(url, formBodyBuilder.build(), httpClient);
                // try-with-resources closes the response on every path, including when parsing
                // fails.
                try (Response response = call.execute()) {
                    if (response.isSuccessful()) {
                        String content = response.body().string();
                        // The body is passed through ViewGroupUtilsApi14.decrypt before any
                        // parsing.
                        content = ViewGroupUtilsApi14.decrypt(content);
                        try {
                            // Parsing into a JSONObject first means a reply that is not a JSON
                            // object fails here with JSONException and becomes code 170 before
                            // Gson sees it.
                            JSONObject responseJSON = new JSONObject(content);
                            String resultString = responseJSON.toString();
                            Gson gson = new Gson();
                            PublicResponseEntity publicResponseEntity = gson.fromJson(resultString, PublicResponseEntity.class);
                            // Server code 1 maps to 164 and any other code to 165; both carry the
                            // server's msg text, and 164 also carries the submitted card and name
                            // for onPostExecute to store.
                            if (1 == publicResponseEntity.code) {
                                message.what = 164;
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", publicResponseEntity.msg);
                                bundle.putString("paycard", paycard);
                                bundle.putString("payname", payname);
                                message.setData(bundle);
                            } else {
                                message.what = 165;
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", publicResponseEntity.msg);
                                message.setData(bundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            message.what = 170;
                        }
                    } else {
                        // A non-2xx HTTP status and an IOException both end as code 171.
                        message.what = 171;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    message.what = 171;
                }
            }
            return message;
        }

        @Override
        public void onPostExecute(Object obj) {
            // Codes produced by doInBackground are 164 for success, 165 for a server refusal, 170
            // for an unparsable reply and 171 for an HTTP or I/O failure.
            Message message = (Message) obj;
            if (message != null) {
                Bundle bundle = message.getData();
                String tip = bundle.getString("msg", "");
                switch (message.what) {
                    case 1:
                        //没有能用的网络
                        Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        //服务器地址都校验过了，都不能用
                        Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                        break;
                    case 164:
                        //成功
                        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                        // The stored account holds the values that were submitted, whatever the
                        // fields show by now.
                        Share2WithdrawAccountEntity withdrawAccountEntity = new Share2WithdrawAccountEntity();
                        withdrawAccountEntity.paytype = 0;
                        withdrawAccountEntity.paycard = bundle.getString("paycard");
                        withdrawAccountEntity.payname = bundle.getString("payname");
                        application.withdrawAccountEntity = withdrawAccountEntity;
                        // Reports RESULT_OK to an activity that started this screen for a result,
                        // then closes the screen.
                        setResult(RESULT_OK);
                        Share2WithdrawAccountActivity.this.finish();
                        break;
                    case 165:
                        //失败
                        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                        // A refusal keeps the form filled so the user can change it and submit
                        // again.
                        break;
                    case 170:
                        //服务器异常
                        Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                        break;
                    case 171:
                        //访问异常
                        Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
