/*
 * Shows the purchasable VIP packages in a pull-to-refresh list and submits an order when a row is
 * tapped. GetBuyTask fetches the package list on a background thread and flattens each group into
 * a title row followed by its price rows. It stores the result on MainApplication and posts a
 * result code to handler, which toasts any error and rebinds the adapter to the application's
 * list. Tapping a row runs SubmitBuyTask behind a wait dialog, and a successful order is followed
 * by the pay type request, whose code 109 opens ChoosePayActivity. The doInBackground methods only
 * build data and post messages, while toasts, dialogs and list updates happen on the main thread.
 */
package com.fenledex.cheetah.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.ViewGroupUtilsApi14

import com.fenledex.cheetah.MainApplication
import com.fenledex.cheetah.adapter.BuyVipAdapter
import com.fenledex.cheetah.entity.BuyEntity
import com.fenledex.cheetah.entity.OrderResponseEntity
import com.google.gson.Gson
import com.huiguo.faster.R

import java.io.IOException

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class BuyVipFragment : Fragment() {

    /**
     * Shared loading dialog: SubmitBuyTask shows it before its request and dismisses it on
     * completion or cancellation.
     */
    lateinit var waitDialog: Dialog
    lateinit var rootView: View
    lateinit var hostContext: Context
    lateinit var application: MainApplication
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    /**
     * Replaced by a new instance on each load, since an AsyncTask can be executed only once;
     * execute uses AsyncTask's serial executor, so a refresh started while another runs waits
     * behind it.
     */
    lateinit var getBuyTask: GetBuyTask
    /**
     * Snapshot of application.buyEntityList taken in onCreateView; later lists reach the adapter
     * through handler, not through this field.
     */
    lateinit var buyEntityList: List<BuyEntity>
    /**
     * Nullable because handler exists from construction and may get a message before onCreateView
     * builds the adapter; the ?. calls then skip the rebind.
     */
    var buyListAdapter: BuyVipAdapter? = null
    lateinit var submitBuyTask: SubmitBuyTask
    /**
     * The row last tapped: SubmitBuyTask sends its id, and the 109 case passes it on to
     * ChoosePayActivity.
     */
    lateinit var buyEntity: BuyEntity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_buy_vip, container, false)
        application = requireActivity().application as MainApplication
        hostContext = requireActivity()
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(hostContext)
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_buy)
        recyclerView = rootView.findViewById(R.id.recycler_buy)
        val linearLayoutManager = LinearLayoutManager(hostContext)
        recyclerView.layoutManager = linearLayoutManager
        //
        val itemDecoration = DividerItemDecoration(hostContext, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(itemDecoration)
        //
        buyEntityList = application.buyEntityList
        // Bound first to whatever list the application already holds, so earlier rows stay visible
        // while the refresh runs.
        buyListAdapter = BuyVipAdapter(hostContext, buyEntityList, createItemListener())
        recyclerView.adapter = buyListAdapter
        //
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(hostContext, R.color.colorPrimary)
        )
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener())
        //
        swipeRefreshLayout.isRefreshing = true
        getBuyTask = GetBuyTask()
        getBuyTask.execute(null)
        return rootView
    }

    /**
     * Each pull starts a fresh GetBuyTask; the gesture has already shown the spinner, and the task
     * clears it in onPostExecute or onCancelled.
     */
    private fun createRefreshListener(): SwipeRefreshLayout.OnRefreshListener {
        return SwipeRefreshLayout.OnRefreshListener {
            getBuyTask = GetBuyTask()
            getBuyTask.execute(null)
        }
    }

    /**
     * A tap with a user set clears any previous order, remembers the row and submits it; without a
     * user it posts 20, which toasts the login error and rebinds the list.
     */
    private fun createItemListener(): BuyVipAdapter.BuyItemListener {
        return BuyVipAdapter.BuyItemListener { buyEntity: BuyEntity? ->
            if (application.userEntity != null) {
                // Cleared first so an order from an earlier purchase is not left on the
                // application if this submit fails.
                application.orderEntity = null
                this.buyEntity = buyEntity!!
                // Made non-cancelable so the dialog stays up until SubmitBuyTask dismisses it.
                waitDialog.setCancelable(false)
                submitBuyTask = SubmitBuyTask()
                submitBuyTask.execute(null)
            } else {
                handler.sendEmptyMessage(20)
            }
        }
    }

    /**
     * Loads the package list and posts 56 when parsed, 57 for a reply without Data, 58 for a
     * JSONException, and 59 for a non-2xx status or IOException. If alcedoService is null it
     * returns before posting anything and leaves the list untouched, but onPostExecute still stops
     * the spinner.
     */
    inner class GetBuyTask : AsyncTask<Any?, Any?, Any?>() {
        override fun doInBackground(vararg params: Any?): Any? {
            val alcedoService = application.alcedoService
            if (alcedoService == null) {
                return null
            }
            val message = Message()
            val buyEntityList: MutableList<BuyEntity> = ArrayList()
            val url = StringBuilder()
                .append(alcedoService.application.serverDomain)
                .append("?p=hgr&c=1&t=buy_list&lang=")
                .append(alcedoService.application.lang)
                .toString()
            val builder = OkHttpClient.Builder()
            val client = alcedoService.getOKHttpClient(builder)
            val request = Request.Builder()
                .url(url)
                .build()
            val call = client.newCall(request)
            var response: Response? = null
            try {
                response = call.execute()
                if (response.isSuccessful) {
                    val responseBody = response.body
                    var responseDataStr =
                        responseBody!!.string()
                    // The body goes through ViewGroupUtilsApi14.decrypt before it is parsed as
                    // JSON; a JSONException from the parse or the field reads leads to 58.
                    responseDataStr = ViewGroupUtilsApi14.decrypt(responseDataStr)
                    try {
                        val responseJSONObject =
                            JSONObject(responseDataStr)
                        if (responseJSONObject.has("Data")) {
                            val dataJSONArray = responseJSONObject.getJSONArray("Data")
                            // Example: Data [{name "Monthly", groupid 3, prices {"7": …, "8": …}}]
                            // gives a title row (Monthly, 3), then price rows with ids 7 and 8, in
                            // the order the keys iterator yields them.
                            for (i in 0 until dataJSONArray.length()) {
                                val name = dataJSONArray.getJSONObject(i).getString("name")
                                val groupID = dataJSONArray.getJSONObject(i).getInt("groupid")
                                // group title row
                                val buyEntityForTitle = BuyEntity()
                                buyEntityForTitle.typeForList = 0
                                buyEntityForTitle.titleForList = name
                                buyEntityForTitle.groupID = groupID
                                buyEntityList.add(buyEntityForTitle)
                                // one price row per key of "prices", the key being the package id
                                val pricesJSONObject = dataJSONArray.getJSONObject(i).getJSONObject("prices")
                                val keys = pricesJSONObject.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val buyEntityForPrice =
                                        ViewGroupUtilsApi14.parseBuyEntity(pricesJSONObject.get(key).toString())
                                    // A price that parseBuyEntity returns null for, or whose key
                                    // is not an integer, is left out; the group's title row stays
                                    // even when none of its prices survive.
                                    if (buyEntityForPrice != null) {
                                        try {
                                            // Integer.parseInt("12") gives id 12; a key such as
                                            // "vip" throws, and only that price row is skipped.
                                            buyEntityForPrice.id = Integer.parseInt(key)
                                            buyEntityForPrice.typeForList = 1
                                            buyEntityList.add(buyEntityForPrice)
                                        } catch (e: NumberFormatException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                            message.what = 56
                        } else {
                            // A reply without "Data" is 57, and the list becomes just the two
                            // trailing rows. The server's "msg" goes with it for the toast.
                            message.what = 57
                            val messageData = Bundle()
                            messageData.putString("msg", responseJSONObject.optString("msg"))
                            message.data = messageData
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        message.what = 58
                    }
                } else {
                    message.what = 59
                }
            } catch (ioEx: IOException) {
                ioEx.printStackTrace()
                message.what = 59
            } finally {
                // Closing in finally releases the response on every path, including after a
                // JSONException.
                if (null != response) {
                    response.close()
                }
            }
            // These two trailing rows are added on every path that gets here, so the example above
            // ends with five rows. After a 59 the list holds only these two, and a JSON error
            // partway through keeps the rows added before it.
            val buyEntityForTitle0 = BuyEntity()
            buyEntityForTitle0.typeForList = 0
            buyEntityForTitle0.titleForList = ""
            buyEntityForTitle0.groupID = 0
            buyEntityList.add(buyEntityForTitle0)
            //
            val buyEntityForPadding = BuyEntity()
            // typeForList 2 marks a padding row with no other fields set; 0 is a title row and 1 a
            // price row.
            buyEntityForPadding.typeForList = 2
            buyEntityList.add(buyEntityForPadding)
            //
            alcedoService.application.buyEntityList = buyEntityList
            handler.sendMessage(message)
            return null
        }

        /**
         * Runs on the main thread whichever way doInBackground returned, including its early null
         * return, so the spinner is cleared.
         */
        override fun onPostExecute(o: Any?) {
            super.onPostExecute(o)
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        override fun onCancelled() {
            super.onCancelled()
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Submits an order for buyEntity and posts 102 with the server's msg on refusal, 103 for a
     * JSONException, and 104 for a non-2xx status or IOException. On success (101) it stores the
     * order on the application and swaps the message for the one getPayType returns. It reads
     * userEntity.userName, relying on the item listener having checked that a user is set.
     */
    inner class SubmitBuyTask : AsyncTask<Any?, Any?, Any?>() {
        override fun doInBackground(vararg params: Any?): Any? {
            val alcedoService = application.alcedoService
            if (alcedoService == null) {
                return null
            }
            val buyEntityID = buyEntity.id
            var message = Message()
            val url = StringBuilder()
                .append(alcedoService.application.serverDomain)
                .append("?p=hgr&c=1&t=buy_sumbit&lang=")
                .append(alcedoService.application.lang)
                .toString()
            val builder = OkHttpClient.Builder()
            val client = alcedoService.getOKHttpClient(builder)
            val formBodyBuilder = FormBody.Builder()
            formBodyBuilder.add(
                "username",
                alcedoService.application.userEntity!!.userName!!
            )
            // The package id goes in the bao form field, next to the username.
            formBodyBuilder.add("bao", buyEntityID.toString())
            val formBody = formBodyBuilder.build()
            val request = Request.Builder()
                .url(url)
                .post(formBody)
                .build()
            val call = client.newCall(request)
            var response: Response? = null
            try {
                response = call.execute()
                if (response.isSuccessful) {
                    val responseBody = response.body
                    var responseDataStr =
                        responseBody!!.string()
                    responseDataStr = ViewGroupUtilsApi14.decrypt(responseDataStr)
                    try {
                        val responseJSONObject =
                            JSONObject(responseDataStr)
                        // The text is parsed into a JSONObject before Gson reads it, so malformed
                        // text ends as 103.
                        val responseDataJSONString = responseJSONObject.toString()
                        val orderResponseEntity = Gson()
                            .fromJson(
                                responseDataJSONString,
                                OrderResponseEntity::class.java
                            )
                        // Only code 1 counts as success; any other value gives 102 with the
                        // server's msg.
                        if (1 == orderResponseEntity.code) {
                            alcedoService.application.orderEntity =
                                (orderResponseEntity.orderEntity)
                            message.what = 101
                        } else {
                            message.what = 102
                            val messageData = Bundle()
                            messageData.putString("msg", orderResponseEntity.msg)
                            message.data = messageData
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        message.what = 103
                    }
                } else {
                    message.what = 104
                }
            } catch (ioEx: IOException) {
                ioEx.printStackTrace()
                message.what = 104
            } finally {
                if (null != response) {
                    response.close()
                }
            }

            // on a submitted order, the pay type request decides the message to show
            if (101 == message.what) {
                // The 101 message is replaced before posting, so handler gets getPayType's message
                // instead; its handled codes are 109 to 112.
                message = application.alcedoService!!.getPayType()
            }
            handler.sendMessage(message)
            return null
        }

        /**
         * Shows the wait dialog on the main thread before the request starts.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            waitDialog.show()
        }

        override fun onPostExecute(o: Any?) {
            super.onPostExecute(o)
            // Guarded by isShowing so a dialog that is already closed is not dismissed again.
            if (waitDialog.isShowing) {
                waitDialog.dismiss()
            }
        }

        override fun onCancelled() {
            super.onCancelled()
            if (waitDialog.isShowing) {
                waitDialog.dismiss()
            }
        }
    }

    /**
     * Main-thread receiver for both tasks' result codes, created with the fragment, so it exists
     * before any view does.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Drops messages that arrive once the fragment is no longer added, since getString
            // throws when it is detached.
            if (!isAdded) {
                return
            }
            // Falls back to an empty string when the message carries no "msg" entry. Only 57 and
            // 102 set one in this class.
            val msgInfo = msg.data.getString("msg", "")
            // 56-59: buy list results, 102-104: order submit results, 109-112: pay type results
            when (msg.what) {
                // Codes 1 and 3 are not posted by the tasks in this class; like the list errors,
                // they toast and then rebind the list.
                1 -> {
                    Toast.makeText(
                        hostContext,
                        getString(R.string.network_not_available),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    buyListAdapter?.buyEntityList = application.buyEntityList
                    buyListAdapter?.notifyDataSetChanged()
                }
                3 -> {
                    Toast.makeText(
                        hostContext,
                        getString(R.string.error_no_available_server_domain),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    buyListAdapter?.buyEntityList = application.buyEntityList
                    buyListAdapter?.notifyDataSetChanged()
                }
                // A successful load only rebinds the list, with no toast.
                56 -> {
                    buyListAdapter?.buyEntityList = application.buyEntityList
                    buyListAdapter?.notifyDataSetChanged()
                }
                57 -> {
                    Toast.makeText(hostContext, msgInfo, Toast.LENGTH_SHORT)
                        .show()
                    buyListAdapter?.buyEntityList = application.buyEntityList
                    buyListAdapter?.notifyDataSetChanged()
                }
                58 -> {
                    Toast.makeText(
                        hostContext,
                        getString(R.string.error_data_format),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    buyListAdapter?.buyEntityList = application.buyEntityList
                    buyListAdapter?.notifyDataSetChanged()
                }
                59 -> {
                    Toast.makeText(
                        hostContext,
                        getString(R.string.error_access),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    buyListAdapter?.buyEntityList = application.buyEntityList
                    buyListAdapter?.notifyDataSetChanged()
                }
                109 -> {
                    // Opens the payment chooser for the row last tapped, passing that row as the
                    // buyEntity extra.
                    val intent = Intent(hostContext, ChoosePayActivity::class.java)
                    //在Bundle对象里面存储数据
                    intent.putExtra("buyEntity", buyEntity)
                    // 启动目标页面
                    startActivity(intent)
                }
                // Submit and pay type errors only toast and leave the list as it is.
                102 -> {
                    Toast.makeText(hostContext, msgInfo, Toast.LENGTH_SHORT)
                        .show()
                }
                103 -> {
                    Toast.makeText(
                        hostContext,
                        getString(R.string.error_data_format),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
                104 -> {
                    Toast.makeText(
                        hostContext,
                        getString(R.string.error_access),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
                110 -> {
                    Toast.makeText(hostContext, msgInfo, Toast.LENGTH_SHORT)
                        .show()
                }
                111 -> {
                    Toast.makeText(
                        hostContext,
                        getString(R.string.error_data_format),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
                112 -> {
                    Toast.makeText(
                        hostContext,
                        getString(R.string.error_access),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
                // Posted by the item listener when no user entity is set.
                20 -> {
                    Toast.makeText(
                        hostContext,
                        getString(R.string.error_no_login),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    buyListAdapter?.buyEntityList = application.buyEntityList
                    buyListAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
