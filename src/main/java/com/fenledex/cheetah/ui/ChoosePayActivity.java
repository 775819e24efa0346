/*
 * Lets the user pay for a purchase passed in the starting intent, using a pay type from the
 * application's shared list. Tapping pay runs ChoosePayTask, which calls application.alcedoService
 * off the main thread and forwards the returned Message to handler. Depending on msg.what, handler
 * shows a toast, sends a relogin broadcast and closes the screen, or, for 105, opens the payment
 * flow named by application.thirdPayEntity.key. Those flows come back through onActivityResult,
 * where a dialog's buttons run QueryOrderStatusTask for application.orderEntity.orderID, and its
 * answer goes to handler too. Both tasks share waitDialog, which is shown before each call and
 * hidden after it.
 */
package com.fenledex.cheetah.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ViewGroupUtilsApi14;

import com.ixlelio.sdk.AllPayEngine;
import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.adapter.PayTypeListAdapter;
import com.fenledex.cheetah.dialog.DialogOkCancel;
import com.fenledex.cheetah.entity.BuyEntity;
import com.fenledex.cheetah.entity.PayTypeEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.huiguo.faster.R;

public class ChoosePayActivity extends BaseActivity {

    public ImageView imgBack;

    public RecyclerView recyclerView;

    public PayTypeListAdapter payTypeListAdapter;

    public TextView tvPrice;

    public TextView tvDesc;

    public Button btnPay;

    /**
     * Each start builds a new task, because an AsyncTask instance can be executed only once; these
     * fields hold the most recent one.
     */
    public QueryOrderStatusTask queryOrderStatusTask;
    public ChoosePayTask choosePayTask;

    /**
     * One dialog serves both tasks, so whichever task ends first hides it.
     */
    public Dialog waitDialog;

    /**
     * Read from the "buyEntity" intent extra; in this class it only fills tvPrice and tvDesc.
     */
    public BuyEntity buyEntity;

    /**
     * Sent to choosePay, and its payName is passed on to GeneratePayQRCodeActivity.
     */
    public PayTypeEntity payTypeEntity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both dialog buttons do the same thing and query the order status, so the user's choice
        // is not kept; the server's reply, posted to handler, is what the user sees next.
        if (requestCode == 8 || requestCode == 9 || requestCode == 11) {
            // Any other result code for these requests does nothing.
            if (RESULT_OK == resultCode) {
                final DialogOkCancel.Builder builder = new DialogOkCancel.Builder(activity);
                builder.setTitle(R.string.sweet_tip);
                builder.setContent(R.string.pay_success_tip);
                builder.setPositiveButton(R.string.btn_pay_success, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        queryOrderStatusTask = new QueryOrderStatusTask();
                        queryOrderStatusTask.execute((Void) null);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.btn_pay_fail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        queryOrderStatusTask = new QueryOrderStatusTask();
                        queryOrderStatusTask.execute((Void) null);
                        dialog.dismiss();
                    }
                });
                final Dialog dialog = builder.create();
                dialog.show();
            }
        } else if (100 == requestCode) {
            // Without resultCode 200 and a non-null data intent, no dialog is shown.
            if (200 == resultCode) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("pay_result");
                    final DialogOkCancel.Builder builder = new DialogOkCancel.Builder(activity);
                    builder.setTitle(R.string.sweet_tip);
                    builder.setContent(R.string.pay_success_tip);
                    builder.setPositiveButton(R.string.btn_pay_success, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            queryOrderStatusTask = new QueryOrderStatusTask();
                            queryOrderStatusTask.execute((Void) null);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.btn_pay_fail, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            queryOrderStatusTask = new QueryOrderStatusTask();
                            queryOrderStatusTask.execute((Void) null);
                            dialog.dismiss();
                        }
                    });
                    final Dialog dialog = builder.create();
                    dialog.show();
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pay);
        // application and activity are set first because the wait dialog, the adapter and every
        // dialog builder below use them.
        application = (MainApplication) getApplication();
        activity = this;

        // Must exist before any task starts, since onPreExecute shows it.
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity);

        imgBack = findViewById(R.id.img_back);
        recyclerView = findViewById(R.id.recycler_pay_type);
        tvPrice = findViewById(R.id.tv_price);
        tvDesc = findViewById(R.id.tv_desc);
        btnPay = findViewById(R.id.btn_pay);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // The adapter receives the application's payTypeEntityList object itself.
        payTypeListAdapter = new PayTypeListAdapter(ChoosePayActivity.this, application.payTypeEntityList);
        recyclerView.setAdapter(payTypeListAdapter);

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click starts another task, even if one is still running.
                choosePayTask = new ChoosePayTask();
                choosePayTask.execute((Void) null);
            }
        });

        Intent intent = getIntent();
        if(null != intent){
            // If the extra is missing, price and description keep the text from the layout.
            buyEntity = (BuyEntity)intent.getSerializableExtra("buyEntity");
            if(null != buyEntity){
                // The price is appended to the currency sign, e.g. a price of 30 shows "¥30".
                tvPrice.setText("¥"+buyEntity.price);
                tvDesc.setText(buyEntity.describe);
            }
        }

        // The first pay type is the default until something replaces it. With an empty list there
        // is none, and paying ends in the service's pay_fail answer.
        payTypeEntity = application.payTypeEntityList.isEmpty() ? null : application.payTypeEntityList.get(0);

    }

    /**
     * Shows waitDialog, calls choosePay on a worker thread, hands the reply to handler, then hides
     * the dialog.
     */
    public class ChoosePayTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the dialog is shown before the worker
            // starts.
            waitDialog.show();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // A cancelled task gets onCancelled instead of onPostExecute, so the dialog is hidden
            // here as well.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            AlcedoService alcedoService = application.alcedoService;
            // With no service, nothing is posted and the user only sees the dialog open and close.
            if (null != alcedoService) {
                Message msg = alcedoService.choosePay(payTypeEntity);
                // handler is bound to the main looper, so the UI work in handleMessage happens on
                // the main thread even though this runs on a worker.
                handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The isShowing check skips dismissing a dialog that is already gone.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Same shape as ChoosePayTask, but asks for the status of application.orderEntity.orderID,
     * which must be set before it runs.
     */
    public class QueryOrderStatusTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog.show();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            AlcedoService alcedoService = application.alcedoService;
            if (null != alcedoService) {
                // The reply goes through the same switch in handler, so it can show a toast, start
                // relogin, or open a payment flow again.
                Message msg = alcedoService.queryOrderStatus(application.orderEntity.orderID);
                handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    // Handles the result messages posted by the background tasks
    public final Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // getData always yields a Bundle, so info falls back to "" when no "msg" string was
            // put; only cases 106 and 118 show it.
            String info = msg.getData().getString("msg", "");

            switch (msg.what) {
                // Cases 1, 3, 20, 108 and 107 only show a fixed string resource.
                case 1:
                    Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
                case 20:
                    Toast.makeText(activity, getString(R.string.error_no_login), Toast.LENGTH_SHORT).show();
                    break;
                case 108:
                    Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                case 107:
                    Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;

                case 106:
                    Toast.makeText(ChoosePayActivity.this.activity, info, Toast.LENGTH_SHORT).show();
                    break;

                // Shows a toast and then the same two-button dialog as onActivityResult, both of
                // whose buttons start a status query.
                case 119:
                    Toast.makeText(ChoosePayActivity.this.activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    final DialogOkCancel.Builder builder = new DialogOkCancel.Builder(activity);
                    builder.setTitle(R.string.sweet_tip);
                    builder.setContent(R.string.pay_success_tip);
                    builder.setPositiveButton(R.string.btn_pay_success, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            queryOrderStatusTask = new QueryOrderStatusTask();
                            queryOrderStatusTask.execute((Void) null);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.btn_pay_fail, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            queryOrderStatusTask = new QueryOrderStatusTask();
                            queryOrderStatusTask.execute((Void) null);
                            dialog.dismiss();
                        }
                    });
                    final Dialog dialog = builder.create();
                    dialog.show();
                    break;

                // Shows the server text, broadcasts the relogin action to any receiver registered
                // for it, and closes this screen; 117 does the same without the toast.
                case 118:
                    Toast.makeText(ChoosePayActivity.this.activity, info, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction("com.flybird.alcedo.action.relogin");
                    sendBroadcast(intent);
                    finish();
                    break;

                case 117:
                    Intent intent1 = new Intent();
                    intent1.setAction("com.flybird.alcedo.action.relogin");
                    sendBroadcast(intent1);
                    ChoosePayActivity.this.finish();
                    break;

                // The key picks the flow: "SDK" hands thirdPayEntity.value to AllPayEngine.pay,
                // while "makeUrl", "intentUrl" and "openUrl" start activities with request codes
                // 9, 8 and 11, which onActivityResult checks for; any other key does nothing.
                case 105: {
                    if("SDK".equals(application.thirdPayEntity.key)) {
                        AllPayEngine.pay(ChoosePayActivity.this, application.thirdPayEntity.value, true);
                    } else if("makeUrl".equals(application.thirdPayEntity.key)){
                        Intent payIntent = new Intent(activity, GeneratePayQRCodeActivity.class);
                        payIntent.putExtra("payName", payTypeEntity.payName);
                        startActivityForResult(payIntent, 9);
                    } else if("intentUrl".equals(application.thirdPayEntity.key)){
                        Intent payIntent = new Intent(activity, GoPayActivity.class);
                        startActivityForResult(payIntent, 8);
                    } else if("openUrl".equals(application.thirdPayEntity.key)){
                        Intent payIntent = new Intent(activity, UrlPayActivity.class);
                        startActivityForResult(payIntent, 11);
                    }
                    break;
                }

            }
        }
    };

}
