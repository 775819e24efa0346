/*
 * Fetches the signed-in user's message list and shows it in a RecyclerView with pull-to-refresh.
 * onCreate wires an empty MessageListAdapter and starts GetMessageListTask at once, and each pull
 * creates a new task. The task posts the access key on a worker thread and parses the reply into
 * MessageResponseEntity. It then stores the list on the shared application, broadcasts a refresh
 * action through the service on success, and sends a coded Message to the main-looper handler. The
 * handler either hands the stored list to the adapter or shows a toast, while onPostExecute and
 * onCancelled stop the refresh spinner.
 */
package com.fenledex.cheetah.ui

import android.annotation.SuppressLint
import android.content.Intent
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

import com.fenledex.cheetah.adapter.MessageListAdapter
import com.fenledex.cheetah.entity.MessageResponseEntity
import com.google.gson.Gson
import com.huiguo.faster.R

import java.io.IOException

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class MessageListActivity : BaseActivity() {
    /**
     * Replaced by a new task on each pull-to-refresh; the previous reference is simply
     * overwritten.
     */
    lateinit var getMessageListTask: GetMessageListTask

    lateinit var imgBack: ImageView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView

    /**
     * Created with a null list in onCreate and given the application's list only when code 64
     * arrives.
     */
    lateinit var messageListAdapter: MessageListAdapter

    @Suppress("DEPRECATION")
    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // Filled only for code 65, from the server's msg field; other codes fall back to "".
            val msgTxt = msg.data.getString("msg", "")
            when (msg.what) {
                20 -> Toast.makeText(activity, getString(R.string.error_no_login), Toast.LENGTH_SHORT).show()
                3 -> Toast.makeText(
                    activity,
                    getString(R.string.error_no_available_server_domain),
                    Toast.LENGTH_SHORT
                ).show()
                1 -> Toast.makeText(
                    activity,
                    getString(R.string.network_not_available),
                    Toast.LENGTH_SHORT
                ).show()
                66 -> Toast.makeText(
                    activity,
                    getString(R.string.error_data_format),
                    Toast.LENGTH_SHORT
                ).show()
                67 -> Toast.makeText(
                    activity,
                    getString(R.string.error_access),
                    Toast.LENGTH_SHORT
                ).show()
                // The isInitialized check keeps this branch from throwing if the adapter was never
                // assigned. notifyDataSetChanged redraws every row because the whole list is
                // swapped.
                64 -> if (::messageListAdapter.isInitialized) {
                    messageListAdapter.messageEntityList = application.messageEntityList
                    messageListAdapter.notifyDataSetChanged()
                }
                65 -> Toast.makeText(activity, msgTxt, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list)

        imgBack = findViewById(R.id.img_back)
        swipeRefreshLayout = findViewById(R.id.swipe_message)
        recyclerView = findViewById(R.id.recycler_message)

        imgBack.setOnClickListener { finish() }

        // Layout manager and adapter are set before the first task starts, so an early reply has
        // an adapter to receive it.
        recyclerView.layoutManager = LinearLayoutManager(activity)
        messageListAdapter = MessageListAdapter(this, null)
        recyclerView.adapter = messageListAdapter

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary))
        swipeRefreshLayout.setOnRefreshListener {
            getMessageListTask = GetMessageListTask()
            getMessageListTask.execute(null)
        }
        // Shown manually for the first load, because setting isRefreshing does not fire the
        // refresh listener; the task below does the actual loading.
        swipeRefreshLayout.isRefreshing = true

        // Initial load; later loads come only from pulls.
        getMessageListTask = GetMessageListTask()
        getMessageListTask.execute(null)
    }

    @SuppressLint("StaticFieldLeak")
    inner class GetMessageListTask : AsyncTask<Any, Any, Any>() {

        override fun doInBackground(vararg params: Any?): Any? {
            // Without a service no handler message is sent, but onPostExecute still stops the
            // spinner.
            val alcedoService = application.alcedoService ?: return null

            val message = Message()
            // The list action on the same server domain; only the access key is posted, with no
            // message ID.
            val url = (alcedoService.application.serverDomain + "?p=hgr&c=1&t=msg_list&lang="
                    + alcedoService.application.language)

            var response: Response? = null
            val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()

            try {
                val httpUrl: HttpUrl = url.toHttpUrl()
                val requestBody: RequestBody =
                    FormBody.Builder().add("AccessKey", alcedoService.application.userEntity!!.accessKey)
                        .build()
                val request: Request =
                    Request.Builder().method("POST", requestBody).url(httpUrl).build()
                val call = okHttpClient.newCall(request)
                response = call.execute()
                if (response.isSuccessful) {
                    // The body is read once, then passed through ViewGroupUtilsApi14.decrypt
                    // before parsing.
                    val responseText = response.body!!.string()
                    val responseJsonText: String = ViewGroupUtilsApi14.decrypt(responseText)
                    try {
                        // Malformed JSON throws here and maps to 66. The re-serialized text is
                        // what Gson reads.
                        val jsonObject = JSONObject(responseJsonText)
                        val jsonObjectStr: String = jsonObject.toString()
                        val messageResponseEntity: MessageResponseEntity =
                            Gson().fromJson(jsonObjectStr, MessageResponseEntity::class.java)
                        // Code 1 is success: it becomes 64 and stores the list on the application
                        // before the handler reads it. Any other code sends 65 with the server's
                        // msg.
                        if (1 == messageResponseEntity.code) {
                            message.what = 64
                            alcedoService.application.messageEntityList = messageResponseEntity.messageEntityList
                        } else {
                            message.what = 65
                            val bundle = Bundle()
                            bundle.putString("msg", messageResponseEntity.msg)
                            message.data = bundle
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        message.what = 66
                    }
                } else {
                    message.what = 67
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // Non-2xx statuses and IOExceptions both end as 67, which shows the access-error
                // toast.
                message.what = 67
            } finally {
                // Releases the connection on every path, including parse failures.
                response?.close()
            }

            // Goes out only on success, from the worker thread and through the service's context,
            // before the handler message is sent.
            if (64 == message.what) {
                // broadcast that the message list has been refreshed
                val intent = Intent()
                // Receivers learn of the change only if their filters match this action string
                // exactly.
                intent.action = "com.flybird.alcedo.action.message.refresh"
                alcedoService.sendBroadcast(intent)
            }

            // Every branch that reaches here set a what code, so the handler always gets a result
            // when a service exists.
            handler.sendMessage(message)

            return null
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)

            // Clears the spinner, whether onCreate or a pull started it.
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        override fun onCancelled() {
            super.onCancelled()

            // Cancellation skips onPostExecute, so the spinner is cleared here as well.
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }
}
