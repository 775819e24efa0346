/*
 * Loads a list of withdrawal records from the server and shows it in a pull-to-refresh list.
 * onCreate wires the views and starts a GetMyShareTask, which posts the user's access key on a
 * background thread, decrypts and parses the reply, stores any returned list on the application
 * object and sends a Message to the main-thread handler. The handler turns the message's what code
 * into a toast or, on success, reads the stored list back from the application and gives it to the
 * adapter. The refresh indicator is turned on before each load and turned off when the task
 * finishes or is cancelled.
 */
package com.fenledex.cheetah.ui

import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.ViewGroupUtilsApi14

import com.android.tools.r8.GeneratedOutlineSupport
import com.fenledex.cheetah.adapter.Share2WithdrawnListAdapter
import com.fenledex.cheetah.entity.Share2WithdrawnResponseEntity
import com.google.gson.Gson
import com.huiguo.faster.R

import java.io.IOException

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class Share2WithdrawnListActivity : BaseActivity() {

    /**
     * Holds the most recently started task; each refresh builds a new one because an AsyncTask
     * instance can be executed only once.
     */
    @JvmField
    var getMyShareTask: GetMyShareTask? = null

    /**
     * Created in onCreate with a null list; the handler replaces its list after a successful load.
     */
    var shareListAdapter: Share2WithdrawnListAdapter? = null

    inner class GetMyShareTask : AsyncTask<Any, Any, Any>() {

        override fun onPreExecute() {
            super.onPreExecute()

            // Keeps the refresh indicator on while a load runs, including the initial load that
            // onCreate flagged as refreshing.
            swipeRefreshLayout.isRefreshing = true
        }

        override fun doInBackground(vararg params: Any?): Any? {
            // Without a service no message is sent, so no toast appears and only onPostExecute
            // clears the indicator.
            val service = application.alcedoService ?: return null
            // This Message is filled in by the branches below and sent to handler once the request
            // finishes.
            val msg = GeneratedOutlineSupport.outline1(service)
            val url = GeneratedOutlineSupport.outline5(
                    service.application,
                    StringBuilder().append(service.application.serverDomain)
                            .append("?p=hgr&c=1&t=tgfl_tixian&lang=")
            )
            val clientBuilder = OkHttpClient.Builder()
            val okHttpClient = GeneratedOutlineSupport.outline26(service, clientBuilder, clientBuilder)
            val formBuilder = FormBody.Builder()
            // Requires a signed-in user; the !! throws on this background thread if userEntity is
            // null.
            formBuilder.add("AccessKey", service.application.userEntity!!.accessKey)
            val requestBody = formBuilder.build()
            val request = Request.Builder().url(url).post(requestBody).build()
            val call = okHttpClient.newCall(request)
            var response: Response? = null
            try {
                // This is a blocking call, which is acceptable only because doInBackground runs
                // off the main thread.
                response = call.execute()
                if (response.isSuccessful) {
                    // The response body arrives encrypted
                    val responseData = ViewGroupUtilsApi14.decrypt(response.body!!.string())
                    try {
                        // Parsing into a JSONObject first sends malformed text to the
                        // JSONException branch before Gson sees it.
                        val j = JSONObject(responseData)
                        val jsonString = j.toString()
                        val gson = Gson()
                        val entity = gson.fromJson(jsonString, Share2WithdrawnResponseEntity::class.java)
                        // A code of 1 means success; the list goes onto the application object
                        // rather than into the message, and any other code passes the server's
                        // text under HANDLER_KEY.
                        if (RESPONSE_TRUE == entity.code) {
                            msg.what = HANDLER_GET_MY_SHARE_SUCCESS
                            service.application.shareWithdrawnEntityList = entity.withdrawnData
                        } else {
                            msg.what = HANDLER_GET_MY_SHARE_ERROR
                            val b = Bundle()
                            b.putString(HANDLER_KEY, entity.msg)
                            msg.data = b
                        }
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                        msg.what = HANDLER_ERROR_DATA_FORMAT
                    }
                } else {
                    // A non-2xx status and an IOException both produce HANDLER_ERROR_ACCESS, so
                    // the user sees the same toast for either.
                    msg.what = HANDLER_ERROR_ACCESS
                }
            } catch (e: IOException) {
                e.printStackTrace()
                msg.what = HANDLER_ERROR_ACCESS
            } finally {
                // Closes the response on every path, including after a parse failure, so the
                // connection is released.
                response?.close()
            }
            // Sent after the finally block, so exactly one message goes out for each request that
            // was attempted.
            handler.sendMessage(msg)
            return null
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            // Runs on the main thread after doInBackground returns, whatever message was sent.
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
     * Bound to the main looper, so toasts and adapter updates run on the UI thread even though
     * messages are sent from the background task.
     */
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val b = msg.data
            // The "" default covers messages that carry no text; only HANDLER_GET_MY_SHARE_ERROR
            // puts a string here.
            val msgToShow = b.getString("msg", "")
            when (msg.what) {
                HANDLER_ERROR_NETWORK -> Toast.makeText(
                        activity,
                        this@Share2WithdrawnListActivity.getString(R.string.network_not_available),
                        Toast.LENGTH_SHORT
                ).show()
                HANDLER_ERROR_DATA_FORMAT -> Toast.makeText(
                        activity,
                        this@Share2WithdrawnListActivity.getString(R.string.error_data_format),
                        Toast.LENGTH_SHORT
                ).show()
                HANDLER_GET_MY_SHARE_ERROR -> Toast.makeText(activity, msgToShow, Toast.LENGTH_SHORT).show()
                HANDLER_GET_MY_SHARE_SUCCESS -> {
                    val entityList = application.shareWithdrawnEntityList
                    // If the server reports success but sends no list, the adapter keeps the rows
                    // it already shows.
                    if (entityList != null) {
                        shareListAdapter?.shareWithdrawnEntityList = entityList
                        shareListAdapter?.notifyDataSetChanged()
                    }
                }
                HANDLER_ERROR_ACCESS -> Toast.makeText(
                        activity,
                        this@Share2WithdrawnListActivity.getString(R.string.error_access),
                        Toast.LENGTH_SHORT
                ).show()
                HANDLER_ERROR_NO_AVAILABLE_SERVER_DOMAIN -> Toast.makeText(
                        activity,
                        this@Share2WithdrawnListActivity.getString(R.string.error_no_available_server_domain),
                        Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    lateinit var imgBack: ImageView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share2_withdrawn_list)
        imgBack = findViewById(R.id.img_back)
        swipeRefreshLayout = findViewById(R.id.swipe_share)
        recyclerView = findViewById(R.id.recycler_share)

        imgBack.setOnClickListener { finish() }

        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = linearLayoutManager
        shareListAdapter = Share2WithdrawnListAdapter(null)
        recyclerView.adapter = shareListAdapter

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary))
        // Each pull starts a fresh task; the onPreExecute and onPostExecute hooks manage the
        // indicator.
        swipeRefreshLayout.setOnRefreshListener {
            getMyShareTask = GetMyShareTask()
            getMyShareTask!!.execute()
        }
        swipeRefreshLayout.isRefreshing = true
        getMyShareTask = GetMyShareTask()
        getMyShareTask!!.execute()
    }

    companion object {
        private const val HANDLER_ERROR_NETWORK = 1
        private const val HANDLER_ERROR_NO_AVAILABLE_SERVER_DOMAIN = 3
        private const val HANDLER_GET_MY_SHARE_SUCCESS = 168
        private const val HANDLER_GET_MY_SHARE_ERROR = 169
        private const val HANDLER_ERROR_DATA_FORMAT = 170
        private const val HANDLER_ERROR_ACCESS = 171
        /**
         * Compared against the code field of the parsed response to pick success or error.
         */
        private const val RESPONSE_TRUE = 1
        /**
         * The handler reads the literal "msg", so this key must stay equal to that string.
         */
        private const val HANDLER_KEY = "msg"
    }

}
