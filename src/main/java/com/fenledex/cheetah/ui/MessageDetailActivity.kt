/*
 * Loads one message by its ID and shows its title, time and HTML body. onCreate reads the ID from
 * the launching intent and starts GetMessageDetailTask, which shows a loading dialog and posts the
 * ID with the user's access key on a worker thread. It then parses the reply into
 * MessageDetailResponeEntity. The task never touches views directly: it stores the parsed message
 * on the shared MainApplication and sends a coded Message to the main-looper handler. The handler
 * then either fills the text views from that stored entity or shows a toast.
 */
package com.fenledex.cheetah.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.transition.ViewGroupUtilsApi14

import com.fenledex.cheetah.MainApplication
import com.fenledex.cheetah.entity.MessageDetailResponeEntity
import com.google.gson.Gson
import com.huiguo.faster.R

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class MessageDetailActivity : BaseActivity() {
    /**
     * Holds the running task; onCreate assigns it only when the intent is non-null.
     */
    lateinit var getMessageDetailTask: GetMessageDetailTask

    lateinit var imgBack: ImageView
    lateinit var tvMessageTitle: TextView
    lateinit var tvMessageTime: TextView
    lateinit var tvContent: TextView

    /**
     * Read from the "messageID" intent extra. It stays 0 when the extra is absent and is then
     * posted to the server as the id "0".
     */
    var messageID = 0

    @SuppressLint("SimpleDateFormat")
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Bound to the main looper so results from the task's worker thread reach the views on the UI
     * thread. Each what code selects one outcome, and codes not listed here are ignored.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Only the 69 branch uses this text, which the task copies from the server's msg
            // field. Other codes carry no bundle, so the "" default applies.
            val msgTxt = msg.data.getString("msg", "")
            when (msg.what) {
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
                70 -> Toast.makeText(
                    activity,
                    getString(R.string.error_data_format),
                    Toast.LENGTH_SHORT
                ).show()
                71 -> Toast.makeText(
                    activity,
                    getString(R.string.error_access),
                    Toast.LENGTH_SHORT
                ).show()
                // Success code. The task stored the entity on the application before sending this
                // code, so it is read back here. If the server returned no message entity, the
                // views are left unchanged.
                68 -> {
                    if (null != application.messageEntity) {
                        tvMessageTitle.text = application.messageEntity!!.title
                        // publishTime is in seconds and Date expects milliseconds, so a value of
                        // 60 becomes Date(60000) before it is formatted in the default locale.
                        val date = Date(application.messageEntity!!.publishTime * 1000L)
                        tvMessageTime.text = simpleDateFormat.format(date)
                        // Content is treated as HTML, so tags are rendered as styled text rather
                        // than shown literally.
                        tvContent.text = Html.fromHtml(application.messageEntity!!.content)
                    }
                }
                69 -> Toast.makeText(
                    activity,
                    msgTxt,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)

        // The handler and the task both read these base-class fields, so they must be set before
        // the task starts below.
        this.application = this.getApplication() as MainApplication
        this.activity = this

        imgBack = findViewById(R.id.img_back)
        imgBack.setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_title)

        tvMessageTitle = findViewById(R.id.tv_message_title)
        tvMessageTime = findViewById(R.id.tv_message_time)
        tvContent = findViewById(R.id.tv_content)

        val intent = intent
        if (null != intent) {
            messageID = intent.getIntExtra("messageID", 0)

            // Started once per creation of the screen; nothing else on this screen reloads the
            // message.
            getMessageDetailTask = GetMessageDetailTask()
            getMessageDetailTask.execute(null)
        }
    }


    @SuppressLint("StaticFieldLeak")
    inner class GetMessageDetailTask : AsyncTask<Any, Any, Any>() {

        lateinit var waitDialog: Dialog

        override fun onPreExecute() {
            super.onPreExecute()

            // Created in onPreExecute on the main thread, before doInBackground runs, so
            // onPostExecute and onCancelled can dismiss it.
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity)
            waitDialog.show()
        }

        override fun doInBackground(vararg params: Any?): Any? {
            // Without a service the task ends without sending any handler message, but
            // onPostExecute still closes the dialog.
            val alcedoService = application.alcedoService ?: return null

            val message = Message()
            // Server domain and language come from the application; the query selects the
            // message-show action.
            val url = (alcedoService.application.serverDomain + "?p=hgr&c=1&t=msg_show&lang="
                    + alcedoService.application.language)

            var response: Response? = null
            val okHttpClient = OkHttpClient.Builder().build()

            try {
                val httpUrl: HttpUrl = url.toHttpUrl()
                // The form body sent by POST carries the user's access key and the message ID as
                // decimal text.
                val requestBody: RequestBody =
                    FormBody.Builder().add("AccessKey", alcedoService.application.userEntity!!.accessKey).add(
                        "id",
                        "$messageID"
                    ).build()
                val request: Request =
                    Request.Builder().method("POST", requestBody).url(httpUrl).build()
                val call = okHttpClient.newCall(request)
                response = call.execute()
                if (response.isSuccessful) {
                    // The body is read once as a string and passed through
                    // ViewGroupUtilsApi14.decrypt before any JSON parsing.
                    val responseText = ViewGroupUtilsApi14.decrypt(response.body!!.string())
                    try {
                        val jsonObject = JSONObject(responseText)
                        // JSONObject parsing throws JSONException on malformed text, which maps to
                        // code 70. The re-serialized string is what Gson reads.
                        val jsonObjectStr: String = jsonObject.toString()
                        val messageDetailResponeEntity: MessageDetailResponeEntity =
                            Gson().fromJson(jsonObjectStr, MessageDetailResponeEntity::class.java)
                        // A code of 1 means success. Any other value sends 69 with the server's
                        // msg for the toast.
                        if (1 == messageDetailResponeEntity.code) {
                            message.what = 68
                            // Stored before the handler message is sent, so the 68 branch finds
                            // it.
                            alcedoService.application.messageEntity = messageDetailResponeEntity.messageEntity
                        } else {
                            message.what = 69
                            val bundle = Bundle()
                            bundle.putString("msg", messageDetailResponeEntity.msg)
                            message.data = bundle
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        message.what = 70
                    }
                } else {
                    message.what = 71
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // Network failures share code 71 with non-2xx replies, so both show the same
                // access-error toast.
                message.what = 71
            } finally {
                // Closing in finally releases the connection whether parsing succeeded or threw.
                response?.close()
            }
            // Every branch that reaches here set a what code, so the main thread is notified on
            // success and on failure alike.
            handler.sendMessage(message)

            return null
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            // Dismisses only if the dialog is still showing, so a dialog that is already closed is
            // left alone.
            if (waitDialog.isShowing) {
                waitDialog.dismiss()
            }
        }

        /**
         * Cancellation skips onPostExecute, so the dialog is closed here as well.
         */
        override fun onCancelled() {
            super.onCancelled()
            if (waitDialog.isShowing) {
                waitDialog.dismiss()
            }
        }
    }
}
