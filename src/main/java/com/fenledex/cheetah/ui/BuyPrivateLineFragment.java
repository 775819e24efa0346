/*
 * Shows the screen for buying an exclusive private line, where the user picks an area, a product
 * in that area, a day plan and a pay type from four grids and sees the computed price.
 * onCreateView fills the area, product and day grids from data held on MainApplication, then
 * starts PayTypeTask, whose result fills the pay-type grid through the shared handler. Tapping
 * submit runs SubmitBuyTask, which posts an order form to the server and, once an order exists,
 * asks AlcedoService for the payment channel; the handler then opens the matching pay screen. When
 * a pay screen returns, or on code 119, a dialog lets the user start QueryOrderStatusTask, whose
 * answer also arrives through the handler. The tasks report only by sending Messages to the
 * main-thread handler, and the adapters' pos fields carry the current selections between
 * listeners, amount() and the tasks.
 */
package com.fenledex.cheetah.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.transition.ViewGroupUtilsApi14;

import com.ixlelio.sdk.AllPayEngine;
import com.android.tools.r8.GeneratedOutlineSupport;
import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.adapter.BuyPrivateLineAreaGridAdapter;
import com.fenledex.cheetah.adapter.BuyPrivateLineDayGridAdapter;
import com.fenledex.cheetah.adapter.BuyPrivateLinePayTypeGridAdapter;
import com.fenledex.cheetah.adapter.BuyPrivateLineProGridAdapter;
import com.fenledex.cheetah.dialog.DialogOkCancel;
import com.fenledex.cheetah.entity.DayEntity;
import com.fenledex.cheetah.entity.OrderResponseEntity;
import com.fenledex.cheetah.entity.PayTypeEntity;
import com.fenledex.cheetah.entity.ProEntity;
import com.fenledex.cheetah.entity.TagEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.google.gson.Gson;
import com.huiguo.faster.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购费-独享专线
 */
public class BuyPrivateLineFragment extends Fragment {

    /**
     * Bare constructor; dqid stays 0, so the area grid lists every tag and products follow the
     * selected area.
     */
    public BuyPrivateLineFragment() {}

    /**
     * Builds the grids in the order area, product, day, because the product list depends on the
     * selected area and amount() needs both the product and day adapters before it can run; pay
     * types load last, in the background.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_buy_private_line, container, false);

        application = (MainApplication) getActivity().getApplication();

        context = getContext();
        // One loading dialog is shared by all three tasks; each shows it in onPreExecute and
        // dismisses it when it finishes or is cancelled.
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(context);

        layoutNull = view.findViewById(R.id.layout_null);
        layoutProduct = view.findViewById(R.id.layout_product);
        gvArea = view.findViewById(R.id.gv_area);
        gvPro = view.findViewById(R.id.gv_pro);
        gvDay = view.findViewById(R.id.gv_day);
        gvPayType = view.findViewById(R.id.gv_pay_type);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvDiscount = view.findViewById(R.id.tv_discount);
        layoutSvip = view.findViewById(R.id.layout_svip);
        tvQuan = view.findViewById(R.id.tv_quan);
        tvSubmit = view.findViewById(R.id.tv_submit);

        gvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting an area rebuilds the product grid from every product whose dqid equals
                // the tag's id, and resets the product choice to index 0 so an index from the
                // previous area's list is not carried into the new one.
                areaGridAdapter.pos = i;
                areaGridAdapter.notifyDataSetChanged();

                List<ProEntity> proList = new ArrayList<>();
                TagEntity tagEntity = areaGridAdapter.getItem(areaGridAdapter.pos);

                if (tagEntity != null) {

                    for (ProEntity proEntity : application.getPrivateLineDataEntity().prosEntityList) {
                        if (proEntity.dqid == tagEntity.getId()) {
                            proList.add(proEntity);
                        }
                    }
                }
                proGridAdapter.dataList = proList;
                proGridAdapter.pos = 0;
                proGridAdapter.notifyDataSetChanged();

                // The price is recomputed because the selected product has changed, and an area
                // with no products switches the screen to layoutNull.
                amount();
            }
        });

        gvPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                proGridAdapter.pos = i;
                proGridAdapter.notifyDataSetChanged();

                amount();
            }
        });

        gvDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dayGridAdapter.pos = i;
                dayGridAdapter.notifyDataSetChanged();

                amount();
            }
        });

        gvPayType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The pay type does not change the price, so amount() is not called here; the
                // choice is read later by SubmitBuyTask and by case 105.
                payTypeGridAdapter.pos = i;
                payTypeGridAdapter.notifyDataSetChanged();
            }
        });

        tvQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExchangeVipActivity.class);
                context.startActivity(intent);
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates and starts a new SubmitBuyTask; the field keeps only the latest
                // one.
                submitBuyTask = new SubmitBuyTask();
                submitBuyTask.execute((Void) null);
            }
        });

        // A dq_id given to the constructor narrows the area grid to the first tag with that id; if
        // no tag matches, the area list is empty.
        if (dqid > 0) {
            List<TagEntity> areaTagList = new ArrayList<>();
            for (TagEntity tagEntity: application.getPrivateLineDataEntity().tagEntityList) {
                if (tagEntity.getId() == dqid) {
                    areaTagList.add(tagEntity);
                    break;
                }
            }
            areaGridAdapter = new BuyPrivateLineAreaGridAdapter(context, areaTagList);
        } else {
            areaGridAdapter = new BuyPrivateLineAreaGridAdapter(context, application.getPrivateLineDataEntity().tagEntityList);
        }
        gvArea.setAdapter(areaGridAdapter);

        // The first product list: with dqid set, products are matched on dqid directly, otherwise
        // on the selected area tag's id; a null tag leaves the list empty.
        TagEntity tagEntity = areaGridAdapter.getItem(areaGridAdapter.pos);
        List<ProEntity> proList = new ArrayList<>();
        if (tagEntity != null) {
            for (ProEntity proEntity: application.getPrivateLineDataEntity().prosEntityList) {
                if (dqid > 0 ) {
                    if (proEntity.dqid == dqid) {
                        proList.add(proEntity);
                    }
                } else {
                    if (proEntity.dqid == tagEntity.getId()) {
                        proList.add(proEntity);
                    }
                }
            }
        }
        proGridAdapter = new BuyPrivateLineProGridAdapter(context, proList);
        // A renewal starts on the product of the line being renewed.
        for (int i = 0; i < proList.size(); i++) {
            // If several products share proid the last match is selected; with no match the
            // adapter keeps its own starting pos.
            if (proList.get(i).id == proid) {
                proGridAdapter.pos = i;
            }
        }
        gvPro.setAdapter(proGridAdapter);

        dayGridAdapter = new BuyPrivateLineDayGridAdapter(context, application.getPrivateLineDataEntity().daysEntityList);
        gvDay.setAdapter(dayGridAdapter);

        // The price is shown before pay types load, since it depends only on the product and day
        // selections.
        amount();

        // Pay types arrive asynchronously as code 109, which creates payTypeGridAdapter; until
        // then the pay-type grid has no adapter.
        PayTypeTask payTypeTask = new PayTypeTask();
        payTypeTask.execute((Void)null);

        return view;
    }

    /**
     * Reads the selected product and day through the adapters' pos fields and updates the visible
     * layout, the price, the discount label and the svip notice; every grid listener that changes
     * the price calls it.
     */
    public final void amount() {

        // A null product for the selected position shows layoutNull in place of the product
        // layout.
        ProEntity proEntity = proGridAdapter.getItem(proGridAdapter.pos);
        if (proEntity == null) {
            layoutNull.setVisibility(View.VISIBLE);
            layoutProduct.setVisibility(View.GONE);
        } else {
            layoutNull.setVisibility(View.GONE);
            layoutProduct.setVisibility(View.VISIBLE);
        }

        DayEntity dayEntity = dayGridAdapter.getItem(dayGridAdapter.pos);
        // If either selection is missing the price shows ￥0.00 and the discount label is hidden;
        // the svip layout keeps its last state.
        if (proEntity == null || dayEntity == null) {
            tvAmount.setText("￥0.00");
            tvDiscount.setVisibility(View.GONE);
        } else {
            // The total is price × days × zk rounded half-up to two decimals; for example price
            // 10, day 30 and zk 0.8 give 240.00, which shows as ￥240.0 because the float's string
            // form drops trailing zeros.
            BigDecimal bigDecimal = new BigDecimal(proEntity.price);
            BigDecimal bigDecimal2 = bigDecimal.multiply(new BigDecimal(dayEntity.day));
            BigDecimal bigDecimal3 = bigDecimal2.multiply(new BigDecimal(dayEntity.zk));
            BigDecimal bigDecimal4= bigDecimal3.setScale(2, BigDecimal.ROUND_HALF_UP);
            float amount = bigDecimal4.floatValue();
            tvAmount.setText("￥" + amount);
            // A zk below 1 marks a discount, shown as zk times ten; for example zk 0.8 shows 8.0折.
            if (dayEntity.zk < 1) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(dayEntity.zk * 10 + "折");
            } else {
                tvDiscount.setVisibility(View.GONE);
            }

            // An svip value of 0 shows layoutSvip; any other value hides it.
            if (proEntity.svip == 0) {
                layoutSvip.setVisibility(View.VISIBLE);
            } else {
                layoutSvip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理消息
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {

        // Messages come from the three tasks on their background threads and are handled here on
        // the main thread, so views and toasts are touched only on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Tasks can finish after the fragment is detached, and getString and getActivity below
            // need an attached fragment.
            if (!isAdded()) {
                return;
            }
            Bundle data = msg.getData();
            // Codes 102, 106, 110 and 118 show the text carried under the msg key; when the key is
            // absent the toast is empty.
            String message = data.getString("msg", "");
            switch (msg.what) {
                case 118:
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    break;
                case 117:
                    // The order is paid: the user is logged in again for the new time and lines,
                    // as ChoosePayActivity does, and the buy screen closes.
                    Intent reloginIntent = new Intent();
                    reloginIntent.setAction("com.flybird.alcedo.action.relogin");
                    context.sendBroadcast(reloginIntent);
                    getActivity().finish();
                    break;
                case 1:
                    Toast.makeText(context, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 20:
                    Toast.makeText(context, getString(R.string.error_no_login), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
                case 112:
                    Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                case 111:
                    Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 110:
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    break;
                case 102:
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    break;
                case 103:
                    Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                // Code 109 means the pay types are on the application; the pay-type adapter is
                // created only here, so payTypeGridAdapter is null before this point.
                case 109:

                    List<PayTypeEntity> payTypeEntityList = application.payTypeEntityList;
                    payTypeGridAdapter = new BuyPrivateLinePayTypeGridAdapter(context, payTypeEntityList);
                    gvPayType.setAdapter(payTypeGridAdapter);
                    break;
                case 108:
                    Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                case 107:
                    Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 106:
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    break;
                // SubmitBuyTask replaces its own 101 with the message from choosePay, so 101
                // reaches this case only when choosePay itself returns that code.
                case 101:
                    Toast.makeText(context, "orderId:" + application.orderEntity.orderID, Toast.LENGTH_SHORT).show();
                    break;
                case 105:
                    // Code 105 follows choosePay, and thirdPayEntity.key chooses the channel; the
                    // request codes 9, 8 and 11 used below are the ones onActivityResult checks. A
                    // key matching none of the four strings does nothing.
                    if ("SDK".equals(application.thirdPayEntity.key)) {
                        AllPayEngine.pay(getActivity(), application.thirdPayEntity.value, true);
                    } else if ("makeUrl".equals(application.thirdPayEntity.key)) {
                        // makeUrl passes the name of the selected pay type to the QR code screen.
                        PayTypeEntity payTypeEntity = payTypeGridAdapter.getItem(payTypeGridAdapter.pos);
                        Intent intent = new Intent(context, GeneratePayQRCodeActivity.class);
                        intent.putExtra("payName", payTypeEntity.payName);
                        startActivityForResult(intent, 9);
                    } else if ("intentUrl".equals(application.thirdPayEntity.key)) {
                        Intent intent = new Intent(context, GoPayActivity.class);
                        startActivityForResult(intent, 8);
                    } else if ("openUrl".equals(application.thirdPayEntity.key)) {
                        Intent intent = new Intent(context, UrlPayActivity.class);
                        startActivityForResult(intent, 11);
                    }
                    break;
                case 119:
                    Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    // After the error toast the user is still asked about payment, since the order
                    // may have been paid.
                    DialogOkCancel.Builder builder = new DialogOkCancel.Builder(context);
                    builder.setTitle(R.string.sweet_tip);
                    builder.setContent(R.string.pay_success_tip);
                    builder.setPositiveButton(R.string.btn_pay_success,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both buttons start the same status query, so the server's
                                    // answer, not the button pressed, decides the outcome.
                                    queryOrderStatusTask = new QueryOrderStatusTask();
                                    queryOrderStatusTask.execute((Void) null);
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(R.string.btn_pay_fail,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    queryOrderStatusTask = new QueryOrderStatusTask();
                                    queryOrderStatusTask.execute((Void) null);
                                    dialog.dismiss();
                                }
                            });
                    DialogOkCancel dialog = builder.create();
                    dialog.show();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Any of the three pay screens returning RESULT_OK shows the paid or not-paid dialog;
        // other result codes do nothing.
        if (requestCode == 8 || requestCode == 9 || requestCode == 11) {
            if (Activity.RESULT_OK == resultCode) {
                DialogOkCancel.Builder builder = new DialogOkCancel.Builder(context);
                builder.setTitle(R.string.sweet_tip);
                builder.setContent(R.string.pay_success_tip);
                builder.setPositiveButton(R.string.btn_pay_success,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // As in case 119, both buttons query the order status and the
                                // server's answer decides what follows.
                                queryOrderStatusTask = new QueryOrderStatusTask();
                                queryOrderStatusTask.execute((Void) null);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.btn_pay_fail,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                queryOrderStatusTask = new QueryOrderStatusTask();
                                queryOrderStatusTask.execute((Void) null);
                                dialog.dismiss();
                            }
                        });
                DialogOkCancel dialog = builder.create();
                dialog.show();
            }
        } else if (requestCode == 100) {
            // Request 100 is handled only when the result code is 200 and an intent with extras
            // comes back.
            if (200 == resultCode) {
                if (data != null) {
                    Bundle bundle =data.getExtras();
                    String result=bundle.getString("pay_result");
                    DialogOkCancel.Builder builder = new DialogOkCancel.Builder(context);
                    builder.setTitle(R.string.sweet_tip);
                    builder.setContent(R.string.pay_success_tip);
                    builder.setPositiveButton(R.string.btn_pay_success,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both buttons run the same query, so the outcome again
                                    // depends only on the server.
                                    queryOrderStatusTask = new QueryOrderStatusTask();
                                    queryOrderStatusTask.execute((Void) null);
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(R.string.btn_pay_fail,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    queryOrderStatusTask = new QueryOrderStatusTask();
                                    queryOrderStatusTask.execute((Void) null);
                                    dialog.dismiss();
                                }
                            });
                    DialogOkCancel dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * 获取支付类型任务
     */
    public class PayTypeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog blocks the screen until pay types are fetched.
            waitDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // With no AlcedoService on the application nothing is posted, and the pay-type grid
            // stays without an adapter.
            AlcedoService alcedoService = application.alcedoService;
            if (alcedoService != null) {
                // getPayType blocks on this background thread and returns a ready Message, 109 on
                // success, for the handler.
                Message message = alcedoService.getPayType();
                handler.sendMessage(message);
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * 提交购费任务
     */
    public class SubmitBuyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Selections are read from the adapters' pos fields; if any of the three is null, or
            // the service is null, no message is sent and only the wait dialog closes.
            ProEntity proEntity = proGridAdapter.getItem(proGridAdapter.pos);
            DayEntity dayEntity = dayGridAdapter.getItem(dayGridAdapter.pos);
            // The pay-type grid has no adapter when the pay types never loaded.
            PayTypeEntity payTypeEntity = payTypeGridAdapter == null ? null : payTypeGridAdapter.getItem(payTypeGridAdapter.pos);

            AlcedoService alcedoService = application.alcedoService;
            if (alcedoService != null) {
                if (proEntity != null && dayEntity != null && payTypeEntity != null) {
                    int id = proEntity.id;
                    int day = dayEntity.day;
                    int paytype = payTypeEntity.payType;
                    Message message = new Message();
                    // Form fields: username, proid, day, paytype and aloneid, which is 0 for a new
                    // line and the renewed line's id otherwise.
                    String url = alcedoService.application.serverDomain + "?p=hgr&c=1&t=buy_sumbit_alone&lang="
                            + alcedoService.application.getCurrentAppLanguage();
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    // The client and call come from GeneratedOutlineSupport helpers built from the
                    // service and the form; the request runs synchronously on this background
                    // thread.
                    OkHttpClient client = GeneratedOutlineSupport.outline26(alcedoService, clientBuilder, clientBuilder);
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    // The form carries the logged-in user's name from the application's
                    // userEntity.
                    formBuilder.add("username", alcedoService.application.userEntity.userName);
                    formBuilder.add("proid", "" + id);
                    formBuilder.add("day", "" + day);
                    Call call = GeneratedOutlineSupport.outline22(url,
                            GeneratedOutlineSupport.outline25(formBuilder, "paytype", "" + paytype, "aloneid", "" + aloneId),
                            client);
                    Response response = null;
                    try {
                        response = call.execute();
                        if (response.isSuccessful()) {
                            // The response body is passed through ViewGroupUtilsApi14.decrypt
                            // before it is parsed.
                            String body = ViewGroupUtilsApi14.decrypt(response.body().string());
                            try {
                                // Round-tripping the text through JSONObject makes malformed text
                                // raise JSONException, which maps to 103, before Gson reads it.
                                String json = new JSONObject(body).toString();
                                OrderResponseEntity orderResponseEntity = new Gson().fromJson(json, OrderResponseEntity.class);
                                // Code 1 stores the new order on the application, where
                                // QueryOrderStatusTask later reads its orderID; any other code
                                // posts 102 with the server's msg.
                                if (1 == orderResponseEntity.code) {
                                    alcedoService.application.orderEntity = orderResponseEntity.orderEntity;
                                    message.what = 101;
                                } else {
                                    message.what = 102;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg", orderResponseEntity.msg);
                                    message.setData(bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message.what = 103;
                            }
                        } else {
                            // A non-2xx HTTP status and an IOException both give 104.
                            message.what = 104;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        message.what = 104;
                    } finally {
                        // The response is closed on every path, success or failure, once it has
                        // been received.
                        if (response != null) {
                            response.close();
                        }
                    }
                    // a created order continues with the selected payment channel
                    if (message.what == 101) {
                        // The pay step runs only after a created order, and its Message replaces
                        // the order result, so the handler sees the payment outcome.
                        message = alcedoService.choosePay(payTypeEntity);
                    }
                    handler.sendMessage(message);
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * 查询订单状态任务
     */
    public class QueryOrderStatusTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            AlcedoService alcedoService = application.alcedoService;
            if (alcedoService != null) {
                // Uses the order saved by SubmitBuyTask; application.orderEntity must be set
                // before this task runs.
                Message message = alcedoService.queryOrderStatus(application.orderEntity.orderID);
                handler.sendMessage(message);
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(final Void success) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Shared state read by every part of the screen: the private line data (tags, products, day
     * plans), pay types, the order and the third-party pay entity, plus the AlcedoService.
     */
    public MainApplication application;
    public Context context;
    /**
     * Created in onCreateView; the three tasks show and dismiss it.
     */
    public Dialog waitDialog;
    public View view;

    /**
     * layoutNull and layoutProduct are swapped by amount(): one is visible, the other gone.
     */
    public LinearLayout layoutNull;
    public LinearLayout layoutProduct;
    public GridView gvArea;
    public GridView gvPro;
    public GridView gvDay;
    public GridView gvPayType;
    public TextView tvAmount;
    public TextView tvDiscount;
    public ConstraintLayout layoutSvip;
    public TextView tvQuan;
    public TextView tvSubmit;

    /**
     * Each adapter's pos holds the selected index of its grid; the click listeners write it, and
     * amount() and SubmitBuyTask read it.
     */
    public BuyPrivateLineAreaGridAdapter areaGridAdapter;
    public BuyPrivateLineProGridAdapter proGridAdapter;
    public BuyPrivateLineDayGridAdapter dayGridAdapter;
    /**
     * Stays null until the handler receives 109.
     */
    public BuyPrivateLinePayTypeGridAdapter payTypeGridAdapter;

    /**
     * Each submit tap and each dialog button replaces these with a fresh task, since an AsyncTask
     * runs only once.
     */
    public SubmitBuyTask submitBuyTask;
    public QueryOrderStatusTask queryOrderStatusTask;

    /**
     * The area id set by the three-argument constructor; above 0 it limits the area grid and the
     * products to that area.
     */
    public int dqid;

    /**
     * Set by BuyPanelActivity for a renewal: the private line's id (0 buys a new line) and its
     * product id.
     */
    public int aloneId;
    /**
     * The product to select first in onCreateView; with no matching product the adapter's starting
     * pos stays.
     */
    public int proid;

    /**
     * Only dq_id is stored, as dqid; the area and product filtering in onCreateView depends on it.
     */
    public BuyPrivateLineFragment(int overseas, int dq_id, int price) {

        dqid = dq_id;
    }
}
