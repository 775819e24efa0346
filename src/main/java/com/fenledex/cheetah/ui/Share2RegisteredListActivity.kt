/*
 * Lists the users registered through the current user's shares, reloaded on pull-to-refresh.
 * GetMyShareTask sends the stored AccessKey in a POST from a worker thread. It passes the reply
 * through ViewGroupUtilsApi14.decrypt and parses it into a Share2RegisteredResponseEntity. On
 * success it puts the data on the application object before signalling code 168 to the handler.
 * The handler reads the list back from the application object into the adapter and shows a Toast
 * for the other codes. Task callbacks keep the SwipeRefreshLayout spinner in step with the
 * request.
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

import com.fenledex.cheetah.adapter.Share2RegisteredListAdapter
import com.fenledex.cheetah.entity.Share2RegisteredResponseEntity
import com.google.gson.Gson
import com.huiguo.faster.R

import java.io.IOException

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class Share2RegisteredListActivity : BaseActivity() {

    lateinit var imgBack: ImageView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView

    /**
     * Created with a null list. The handler swaps in the application's shareRegisteredEntityList
     * after each successful load.
     */
    var shareListAdapter: Share2RegisteredListAdapter? = null

    /**
     * Holds the latest task. A new one is built per load, since an AsyncTask runs at most once.
     */
    @JvmField
    var getMyShareTask: GetMyShareTask? = null

    /**
     * Handles the codes produced by doInBackground on the main thread, where Toast and
     * notifyDataSetChanged must run.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val state = msg.what
            // Only code 169 attaches a Bundle. For the rest, getData yields an empty Bundle and
            // msgObj falls back to the empty string.
            val msgObj = msg.data.getString("msg", "")
            when (state) {
                1 // 网络异常
                -> Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
                3 // 没有可用的服务器域名
                -> Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show()
                // Nothing changes if the stored list or the adapter is null, and the list view
                // keeps its previous rows.
                168 -> {
                    val registeredList = application?.shareRegisteredEntityList
                    if (registeredList != null) {
                        if (shareListAdapter != null) {
                            shareListAdapter?.shareRegisteredEntityList = registeredList
                            shareListAdapter?.notifyDataSetChanged()
                        }
                    }
                }
                // Displays the msg field that the server returned alongside a code other than 1.
                169 -> Toast.makeText(activity, msgObj, Toast.LENGTH_SHORT).show()
                170 // 数据格式错误
                -> Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show()
                171 // 访问失败
                -> Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share2_registered_list)
        initViews()
    }

    private fun initViews() {
        imgBack = findViewById(R.id.img_back)
        swipeRefreshLayout = findViewById(R.id.swipe_share)
        recyclerView = findViewById(R.id.recycler_share)

        imgBack.setOnClickListener { finish() }

        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The null list is replaced on code 168.
        shareListAdapter = Share2RegisteredListAdapter(null)
        recyclerView.adapter = shareListAdapter

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary))
        // Every swipe starts a new task instance.
        swipeRefreshLayout.setOnRefreshListener {
            getMyShareTask = GetMyShareTask()
            getMyShareTask?.execute(null)
        }
        // The spinner is set before the first task starts, so the screen shows loading from the
        // moment it opens.
        swipeRefreshLayout.isRefreshing = true

        getMyShareTask = GetMyShareTask()
        getMyShareTask?.execute(null)
    }

    inner class GetMyShareTask : AsyncTask<Any?, Any?, Any?>() {

        /**
         * Runs off the UI thread and blocks on execute(). For example, HTTP 200 with code 1 leads
         * to 168, HTTP 200 with code 2 leads to 169 plus msg, HTTP 404 leads to 171, and a timeout
         * IOException also leads to 171.
         */
        override fun doInBackground(vararg params: Any?): Any? {
            val currentService = application?.alcedoService
            if (currentService != null) {
                val message = currentService.obtainMsg()

                // The request URL is built from serverDomain, a fixed query string and the app's
                // language.
                var url = currentService.application.serverDomain + "?p=hgr&c=1&t=tgfl_baobiao&lang="
                url += currentService.application.getLanguage()

                val builder = OkHttpClient.Builder()
                // The service supplies the configured client, built from the new builder.
                val okHttpClient = currentService.getOkHttpClient(builder)

                val accessKey = currentService.application.userEntity!!.accessKey
                val body = FormBody.Builder()
                        .add("AccessKey", accessKey)
                        .build()

                val request = Request.Builder()
                        .url(url)
                        .post(body)
                        .build()

                var response: Response? = null

                try {
                    response = okHttpClient.newCall(request).execute()
                    if (response!!.isSuccessful) {
                        // The raw body string goes through ViewGroupUtilsApi14.decrypt, and the
                        // result is what gets parsed.
                        val content = ViewGroupUtilsApi14.decrypt(response.body!!.string())
                        try {
                            // JSONObject rejects anything that is not a JSON object, sending it to
                            // the 170 branch before Gson maps the text to the entity.
                            val jsonObject = JSONObject(content)

                            val resEntity = Gson().fromJson(jsonObject.toString(), Share2RegisteredResponseEntity::class.java)
                            if (1 == resEntity.code) {
                                message.what = 168
                                // The result is stored on the application object first, because
                                // the handler takes the list from there.
                                currentService.application.shareRegisteredEntityList = resEntity.data
                            } else {
                                message.what = 169
                                val msgBundle = Bundle()
                                msgBundle.putString("msg", resEntity.msg)
                                message.data = msgBundle
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            message.what = 170 // 数据格式错误
                        }

                    } else {
                        message.what = 171 // 获取列表失败
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    message.what = 171 // 获取列表失败
                } finally {
                    // Closes the response whether parsing succeeded, failed or threw.
                    response?.close()
                }

                // A code is posted once per run. A null alcedoService skips the request and the
                // message entirely.
                handler.sendMessage(message)
            }

            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Shown while the request runs; onPostExecute and onCancelled turn it off.
            swipeRefreshLayout.isRefreshing = true
        }

        /**
         * Called on the main thread once doInBackground has returned, and turns the spinner off.
         */
        override fun onPostExecute(o: Any?) {
            super.onPostExecute(o)
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        /**
         * Cancellation bypasses onPostExecute, so the spinner is cleared here too.
         */
        override fun onCancelled() {
            super.onCancelled()
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }
}
