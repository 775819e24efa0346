/*
 * Shows a feedback form with four tappable choice tiles and a text field, and posts the trimmed
 * text to the server off the main thread. SendClickListener validates the text, stores it in
 * feedback and starts a FeedbackTask. The task shows the wait dialog, sends the text with the
 * user's access key, decrypts and parses the reply, and sets a Message code. The main-looper
 * handler turns that code into a toast, while onPostExecute or onCancelled hides the dialog. The
 * chosen tile only changes the visuals, because the form body carries just the access key and the
 * text.
 */
package com.fenledex.cheetah.ui

import android.app.Dialog
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.transition.ViewGroupUtilsApi14

import com.android.tools.r8.GeneratedOutlineSupport
import com.fenledex.cheetah.entity.PublicResponseEntity
import com.google.gson.Gson
import com.huiguo.faster.R

import java.io.IOException

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Screen state lives in lateinit fields that are set in onCreate, and the listeners, task and
 * handler all read them, so none of these may run before onCreate.
 */
class FeedbackActivity : BaseActivity() {

    lateinit var layout1: LinearLayout
    lateinit var layout2: LinearLayout
    lateinit var layout3: LinearLayout
    lateinit var layout4: LinearLayout
    lateinit var img1: ImageView
    lateinit var img2: ImageView
    lateinit var img3: ImageView
    lateinit var img4: ImageView
    lateinit var imgBack: ImageView
    lateinit var etFeedback: EditText
    lateinit var btnSend: Button

    /**
     * Written by SendClickListener just before the task starts and read in doInBackground, so it
     * is always set before the background thread reads it.
     */
    lateinit var feedback: String
    /**
     * Replaced on every valid send press, since an AsyncTask instance can be executed only once.
     */
    lateinit var feedbackTask: FeedbackTask

    /**
     * One dialog is shared by every request; it is shown in onPreExecute and hidden in
     * onPostExecute or onCancelled.
     */
    lateinit var waitDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // The dialog is built before any listener is attached, so a task can never reach an
        // uninitialised waitDialog.
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity)
        imgBack = findViewById(R.id.img_back)
        etFeedback = findViewById(R.id.et_feedback)
        btnSend = findViewById(R.id.btn_send)
        layout1 = findViewById(R.id.layout_choose1)
        layout2 = findViewById(R.id.layout_choose2)
        layout3 = findViewById(R.id.layout_choose3)
        layout4 = findViewById(R.id.layout_choose4)
        img1 = findViewById(R.id.img_choose1)
        img2 = findViewById(R.id.img_choose2)
        img3 = findViewById(R.id.img_choose3)
        img4 = findViewById(R.id.img_choose4)
        // The tile listeners together form a single-choice group: after any tap, exactly one tile
        // has the selected background and a visible check image.
        layout1.setOnClickListener(Choose1ClickListener())
        layout2.setOnClickListener(Choose2ClickListener())
        layout3.setOnClickListener(Choose3ClickListener())
        layout4.setOnClickListener(Choose4ClickListener())
        imgBack.setOnClickListener(BackClickListener())
        btnSend.setOnClickListener(SendClickListener())
    }

    /**
     * Selects tile 1 and resets tiles 2 to 4 to the border style with their check images gone;
     * Choose2 to Choose4 follow the same pattern for their own tile.
     */
    private inner class Choose1ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            layout1.setBackgroundResource(R.drawable.img_btn_item_style)
            layout2.setBackgroundResource(R.drawable.img_item_border_style)
            layout3.setBackgroundResource(R.drawable.img_item_border_style)
            layout4.setBackgroundResource(R.drawable.img_item_border_style)
            img1.visibility = View.VISIBLE
            img2.visibility = View.GONE
            img3.visibility = View.GONE
            img4.visibility = View.GONE
        }
    }

    private inner class Choose2ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            layout1.setBackgroundResource(R.drawable.img_item_border_style)
            layout2.setBackgroundResource(R.drawable.img_btn_item_style)
            layout3.setBackgroundResource(R.drawable.img_item_border_style)
            layout4.setBackgroundResource(R.drawable.img_item_border_style)
            img1.visibility = View.GONE
            img2.visibility = View.VISIBLE
            img3.visibility = View.GONE
            img4.visibility = View.GONE
        }
    }

    private inner class Choose3ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            layout1.setBackgroundResource(R.drawable.img_item_border_style)
            layout2.setBackgroundResource(R.drawable.img_item_border_style)
            layout3.setBackgroundResource(R.drawable.img_btn_item_style)
            layout4.setBackgroundResource(R.drawable.img_item_border_style)
            img1.visibility = View.GONE
            img2.visibility = View.GONE
            img3.visibility = View.VISIBLE
            img4.visibility = View.GONE
        }
    }

    private inner class Choose4ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            layout1.setBackgroundResource(R.drawable.img_item_border_style)
            layout2.setBackgroundResource(R.drawable.img_item_border_style)
            layout3.setBackgroundResource(R.drawable.img_item_border_style)
            layout4.setBackgroundResource(R.drawable.img_btn_item_style)
            img1.visibility = View.GONE
            img2.visibility = View.GONE
            img3.visibility = View.GONE
            img4.visibility = View.VISIBLE
        }
    }

    private inner class BackClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            finish()
        }
    }

    private inner class SendClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // Trimming makes whitespace-only input count as empty, so "   " becomes "" and shows
            // the hint toast instead of sending a request.
            feedback = etFeedback.text.toString().trim()
            if (TextUtils.isEmpty(feedback)) {
                Toast.makeText(activity, getString(R.string.input_feedback_content), Toast.LENGTH_SHORT).show()
                return
            }
            feedbackTask = FeedbackTask()
            feedbackTask.execute()
        }
    }

    /**
     * Runs the feedback request; the background step reports its outcome only through a Message to
     * handler and always returns null.
     */
    inner class FeedbackTask : AsyncTask<Any, Any, Any?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // onPreExecute runs on the main thread, so the dialog is visible before the network
            // call starts.
            waitDialog.show()
        }

        protected override fun doInBackground(vararg p0: Any): Any? {
            // With no service, no message is posted and the user only sees the dialog close.
            val alcedoService = application.alcedoService
            if (alcedoService != null) {
                val msg = GeneratedOutlineSupport.outline1(alcedoService)
                // The builder holds the server domain plus the fixed query for this endpoint;
                // outline5 receives it with the application and returns the request URL.
                val urlBuilder = StringBuilder().append(alcedoService.application.serverDomain)
                    .append("?p=hgr&c=1&t=other_fankui&lang=")
                val url = GeneratedOutlineSupport.outline5(alcedoService.application, urlBuilder)
                val builder = OkHttpClient.Builder()
                val client = GeneratedOutlineSupport.outline26(alcedoService, builder, builder)
                // Needs a user entity on the application; the !! assertion throws if none is set.
                val accessKey = alcedoService.application.userEntity!!.accessKey
                val formBody = FormBody.Builder()
                    .add("AccessKey", accessKey)
                    .add("content", feedback)
                    .build()
                val call = GeneratedOutlineSupport.outline22(url, formBody, client)
                var response: Response? = null
                try {
                    // A blocking execute is acceptable here because doInBackground runs on a
                    // worker thread.
                    response = call.execute()
                    if (response.isSuccessful) {
                        val json = response.body!!.string()
                        // The body is decrypted before parsing. Outcomes: server code 1 gives 80;
                        // any other code gives 81 with the server's msg in the bundle; malformed
                        // JSON gives 82; a non-2xx status or IOException gives 83. For example, an
                        // HTTP 500 skips parsing and sets 83.
                        val decryptJson = ViewGroupUtilsApi14.decrypt(json)
                        try {
                            val jo = JSONObject(decryptJson)
                            val responseJson = jo.toString()
                            val responseEntity = Gson().fromJson(responseJson, PublicResponseEntity::class.java)
                            if (1 == responseEntity.code) {
                                msg.what = 80
                            } else {
                                msg.what = 81
                                val b = Bundle()
                                b.putString("msg", responseEntity.msg)
                                msg.data = b
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            msg.what = 82
                        }

                    } else {
                        msg.what = 83
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    msg.what = 83
                } finally {
                    // Closes the response on every path; it is still null only when execute itself
                    // threw.
                    response?.close()
                }
                // The message is posted on both success and failure, and the handler shows the
                // toast on the main thread.
                handler.sendMessage(msg)
            }
            return null
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            // Dismiss is guarded so that onPostExecute and onCancelled only hide a dialog that is
            // actually showing.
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
     * Bound to the main looper, so toasts raised from background work are shown on the UI thread.
     */
    val handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            // Defaults to "" because only code 81 attaches a bundle with a message.
            val error = msg.data.getString("msg", "")
            when (msg.what) {
                80 -> {
                    // Success shows the feedback label resource with a fixed suffix appended.
                    Toast.makeText(activity, getString(R.string.line_feedback_desc) + "成功",
                        Toast.LENGTH_SHORT).show()
                }
                81 -> {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                }
                1 -> {
                    Toast.makeText(activity, getString(R.string.network_not_available),
                        Toast.LENGTH_SHORT).show()
                }
                83 -> {
                    Toast.makeText(activity, getString(R.string.error_access),
                        Toast.LENGTH_SHORT).show()
                }
                3 -> {
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain),
                        Toast.LENGTH_SHORT).show()
                }
                20 -> {
                    Toast.makeText(activity, getString(R.string.error_no_login),
                        Toast.LENGTH_SHORT).show()
                }
                82 -> {
                    Toast.makeText(activity, getString(R.string.error_data_format),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
