/*
 * Shows a member-group change screen: it loads the current and target group details from the
 * server, lets the user submit the change, and then refreshes the display. Each of the two
 * AsyncTask subclasses posts a form with the user's AccessKey, decrypts and parses the reply,
 * stores the entity on the application object and sends an outcome code to the main-thread
 * handler. The handler turns each code into a toast or a call to setData, which reads the stored
 * entity rather than any task result. The info layout stays hidden until setData finds an entity,
 * and the shared loading dialog is shown before each request and dismissed when a task finishes or
 * is cancelled.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.transition.ViewGroupUtilsApi14

import com.android.tools.r8.GeneratedOutlineSupport
import com.fenledex.cheetah.entity.ChangeGroupResponseEntity
import com.google.gson.Gson
import com.huiguo.faster.R

import java.io.IOException

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class ChangeGroupActivity : BaseActivity() {

    /**
     * Shared by both tasks: each one shows it in onPreExecute and dismisses it in onPostExecute or
     * onCancelled, so it must be created in onCreate before any task runs.
     */
    lateinit var waitDialog: Dialog

    lateinit var getChangeGroupInfoTask: GetChangeGroupInfoTask

    /**
     * Replaced with a new instance on every confirm tap, because an AsyncTask instance can be
     * executed only once.
     */
    lateinit var submitChangeGroupInfoTask: SubmitChangeGroupInfoTask

    lateinit var imgBack: ImageView

    lateinit var btnConfirm: Button

    lateinit var tvGroupNameBefore: TextView

    lateinit var tvEndTimeBefore: TextView

    lateinit var tvGroupNameAfter: TextView

    lateinit var tvEndTimeAfter: TextView

    lateinit var tvChangeTimes: TextView

    /**
     * Holds the before/after details; onCreate hides it and only setData makes it visible again,
     * once an entity is available.
     */
    lateinit var layoutInfo: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_group)

        // Created before the fetch task starts, because that task's onPreExecute calls show() on
        // this dialog right away.
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity)

        imgBack = findViewById(R.id.img_back)
        btnConfirm = findViewById(R.id.btn_confirm)
        tvGroupNameBefore = findViewById(R.id.tv_group_name_before)
        tvEndTimeBefore = findViewById(R.id.tv_end_time_before)
        tvGroupNameAfter = findViewById(R.id.tv_group_name_after)
        tvEndTimeAfter = findViewById(R.id.tv_end_time_after)
        tvChangeTimes = findViewById(R.id.tv_change_times)
        layoutInfo = findViewById(R.id.layout_info)

        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Each tap starts its own request, and nothing here blocks a second tap while one
                // is already running.
                submitChangeGroupInfoTask = SubmitChangeGroupInfoTask()
                submitChangeGroupInfoTask.execute()
            }

        })

        // Hidden before the fetch so no empty fields show while the request is pending or if it
        // fails.
        layoutInfo.visibility = View.GONE

        // The fetch runs on every onCreate, including re-creation, and its result reaches the UI
        // only through the handler.
        getChangeGroupInfoTask = GetChangeGroupInfoTask()
        getChangeGroupInfoTask.execute()
    }

    /**
     * Bound to the main looper so the background tasks can send codes from their worker threads
     * while toasts and view updates still run on the UI thread.
     */
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Codes 73, 76 and 77 sent by the tasks below attach the server's text under "msg";
            // for other codes no such key is set and this falls back to an empty string.
            var message = msg.data.getString("msg", "")
            when (msg.what) {
                1 -> {
                    Toast.makeText(
                        activity,
                        getString(R.string.network_not_available),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                3 -> {
                    Toast.makeText(
                        activity,
                        getString(R.string.error_no_available_server_domain),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                20 -> {
                    Toast.makeText(
                        activity,
                        getString(R.string.error_no_login),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                /**
                 * 获取会员组信息
                 */
                72 -> {
                    // Fetch success: the task has already stored the entity on the application, so
                    // this only renders it.
                    setData()
                }
                73 -> {
                    // The server answered with a code other than 1; its own message is shown.
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
                // The decrypted reply was not valid JSON.
                74 -> {
                    Toast.makeText(
                        activity,
                        getString(R.string.error_data_format),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // The HTTP status was not successful or the call threw an IOException; both cases
                // land here and cannot be told apart.
                75 -> {
                    Toast.makeText(
                        activity,
                        getString(R.string.error_access),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                /**
                 * 更新会员组
                 */
                76 -> {
                    // Submit success: the stored entity has already been replaced by the reply's
                    // entity, so the screen shows the post-change state before the server's
                    // message appears.
                    setData()
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
                // Codes 77 to 79 mirror 73 to 75 for the submit request.
                77 -> {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
                78 -> {
                    Toast.makeText(
                        activity,
                        getString(R.string.error_data_format),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                79 -> {
                    Toast.makeText(
                        activity,
                        getString(R.string.error_access),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * 设置信息显示
     */
    fun setData() {
        // With no stored entity nothing changes and the layout stays hidden. The before and after
        // sides are checked separately, so a missing side keeps whatever text its views already
        // had.
        if (null != application.changeGroupEntity) {
            if (null != application.changeGroupEntity!!.groupInfoBefore) {
                tvGroupNameBefore.text = application.changeGroupEntity!!.groupInfoBefore.groupName
                tvEndTimeBefore.text = application.changeGroupEntity!!.groupInfoBefore.endTime
            }
            if (null != application.changeGroupEntity!!.groupInfoAfter) {
                tvGroupNameAfter.text = application.changeGroupEntity!!.groupInfoAfter.groupName
                tvEndTimeAfter.text = application.changeGroupEntity!!.groupInfoAfter.endTime
            }
            // Wraps the count in two string resources separated by spaces, so a changeTimes of 2
            // renders as "<pre> 2 <after>".
            tvChangeTimes.text =
                "${getString(R.string.vip_type_turn_pre)} ${application.changeGroupEntity!!.changeTimes} ${
                    getString(
                        R.string.vip_type_turn_after
                    )
                }"
            layoutInfo.visibility = View.VISIBLE
        }
    }

    /**
     * 获取会员组信息
     */
    inner class GetChangeGroupInfoTask : AsyncTask<Any, Any, Any>() {

        override fun onPreExecute() {
            super.onPreExecute()
            waitDialog.show()
        }

        override fun doInBackground(vararg params: Any?): Any? {
            // If the service is null, no message is sent, and the only visible effect is that
            // onPostExecute closes the dialog.
            application.alcedoService?.let { alcedoService ->
                val msg = Message()

                // The query parameter t selects the info endpoint, and lang passes along the app's
                // current language.
                val url =
                    "${alcedoService.application.serverDomain}?p=hgr&c=1&t=user_vip_change_info&lang=${alcedoService.application.currentAppLanguage}"

                val okHttpClient: OkHttpClient = OkHttpClient.Builder().let {
                    // The client is built by outline26 from the service and the builder; this task
                    // does not configure it any further.
                    GeneratedOutlineSupport.outline26(alcedoService, it, it)
                }

                val requestBody: RequestBody = FormBody.Builder().let {
                    // The user's AccessKey is the only form field, so the request depends on a
                    // logged-in user entity.
                    it.add("AccessKey", alcedoService.application.userEntity!!.accessKey)
                    it.build()
                }

                val request: Request = Request.Builder().let {
                    it.url(url)
                    it.post(requestBody)
                    it.build()
                }

                var response: Response? = null
                try {
                    response = okHttpClient.newCall(request).execute()
                    if (response.isSuccessful) {
                        // The body is decrypted before parsing; JSONObject runs first so malformed
                        // text raises JSONException and maps to 74, and only the re-serialised
                        // text is handed to Gson.
                        val responseJsonText = ViewGroupUtilsApi14.decrypt(response.body!!.string())
                        try {
                            val jsonObject = JSONObject(responseJsonText)
                            val result = jsonObject.toString()

                            val changeGroupResponseEntity: ChangeGroupResponseEntity =
                                Gson().fromJson(result, ChangeGroupResponseEntity::class.java)
                            // A code of 1 means success; the entity is stored on the application
                            // object for setData to read later.
                            if (1 == changeGroupResponseEntity.code) {
                                msg.what = 72
                                alcedoService.application.changeGroupEntity = changeGroupResponseEntity.changeGroupEntity
                            } else {
                                msg.what = 73
                                val bundle = Bundle()
                                bundle.putString("msg", changeGroupResponseEntity.msg)
                                msg.data = bundle
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            msg.what = 74
                        }
                    } else {
                        msg.what = 75
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    msg.what = 75
                } finally {
                    // Closes the response on every path; it stays null when execute() itself
                    // threw.
                    response?.close()
                }

                // Sent from the background thread; the handler runs the matching branch on the
                // main thread.
                this@ChangeGroupActivity.handler.sendMessage(msg)
            }

            return null
        }

        /**
         * The isShowing check skips dismiss when the dialog is already closed, for example after
         * the other task finished first.
         */
        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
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
     * 提交会员组信息
     */
    inner class SubmitChangeGroupInfoTask : AsyncTask<Any, Any, Any>() {

        override fun onPreExecute() {
            super.onPreExecute()
            waitDialog.show()
        }

        override fun doInBackground(vararg params: Any?): Any? {
            application.alcedoService?.let { alcedoService ->
                val msg = Message()

                // Same request shape as the fetch; only the t value differs, so the reply is
                // parsed into the same entity type.
                val url =
                    "${alcedoService.application.serverDomain}?p=hgr&c=1&t=user_vip_change_sumbit&lang=${alcedoService.application.currentAppLanguage}"

                val okHttpClient: OkHttpClient = OkHttpClient.Builder().let {
                    GeneratedOutlineSupport.outline26(alcedoService, it, it)
                }

                val requestBody: RequestBody = FormBody.Builder().let {
                    it.add("AccessKey", alcedoService.application.userEntity!!.accessKey)
                    it.build()
                }

                val request: Request = Request.Builder().let {
                    it.url(url)
                    it.post(requestBody)
                    it.build()
                }

                var response: Response? = null
                try {
                    response = okHttpClient.newCall(request).execute()
                    if (response.isSuccessful) {
                        val responseJsonText = ViewGroupUtilsApi14.decrypt(response.body!!.string())
                        try {
                            val jsonObject = JSONObject(responseJsonText)
                            val result = jsonObject.toString()

                            val changeGroupResponseEntity: ChangeGroupResponseEntity =
                                Gson().fromJson(result, ChangeGroupResponseEntity::class.java)
                            if (1 == changeGroupResponseEntity.code) {
                                msg.what = 76
                                // Replaces the stored entity with the reply's before the handler
                                // runs setData for code 76.
                                alcedoService.application.changeGroupEntity = changeGroupResponseEntity.changeGroupEntity
                                val bundle = Bundle()
                                bundle.putString("msg", changeGroupResponseEntity.msg)
                                msg.data = bundle
                            } else {
                                msg.what = 77
                                val bundle = Bundle()
                                bundle.putString("msg", changeGroupResponseEntity.msg)
                                msg.data = bundle
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            msg.what = 78
                        }
                    } else {
                        msg.what = 79
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    msg.what = 79
                } finally {
                    response?.close()
                }

                // After a successful change the user is authenticated again: with a stored email
                // it logs in with the saved email and password, otherwise it calls autoRegister;
                // both calls pass 1. This runs on the background thread before the handler is
                // notified.
                if (76 == msg.what) {
                    val userEntity = application.userEntity
                    if (null != userEntity) {
                        if (!TextUtils.isEmpty(userEntity.email)) {
                            application.alcedoService!!.userLogin(
                                application.userEntity!!.email, application.userEntity!!.loginPassword, 1
                            )
                        } else {
                            application.alcedoService!!.autoRegister(1)
                        }
                    } else {
                        application.alcedoService!!.autoRegister(1)
                    }
                }
                // Sent only after any re-authentication call above has returned.
                this@ChangeGroupActivity.handler.sendMessage(msg)
            }

            return null
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            if (waitDialog.isShowing) {
                waitDialog.dismiss()
            }
        }

        /**
         * Cancellation must also close the dialog, because onPostExecute is not called for a
         * cancelled task.
         */
        override fun onCancelled() {
            super.onCancelled()
            if (waitDialog.isShowing) {
                waitDialog.dismiss()
            }
        }
    }
}
