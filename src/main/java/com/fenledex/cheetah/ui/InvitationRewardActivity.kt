/*
 * Lets the user type or scan an invitation code and submit it to the server with their access key.
 * Scanning first checks the camera permission; if it is missing it requests it with code 7,
 * otherwise it opens the ZXing capture screen with request code 5, whose decoded text fills the
 * code field. Confirm trims and validates the code, then InvitationRewardTask posts it off the
 * main thread and turns the decrypted reply into a Message code. On success the task calls
 * userLogin or autoRegister on the service, then the main-looper handler toasts the server message
 * and closes the screen.
 */
package com.fenledex.cheetah.ui

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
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
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.transition.ViewGroupUtilsApi14

import com.android.tools.r8.GeneratedOutlineSupport
import com.fenledex.cheetah.entity.PublicResponseEntity
import com.google.gson.Gson
import com.huiguo.faster.R
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig

import java.io.IOException

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class InvitationRewardActivity : BaseActivity() {

    lateinit var imgBack: ImageView
    lateinit var tvScan: TextView
    lateinit var etInvitationCode: EditText
    lateinit var btnConfirm: Button

    /**
     * Set by ConfirmClickListener just before the task starts and read as the tgid form field in
     * doInBackground.
     */
    lateinit var invitationCode: String
    /**
     * A fresh task is created for each confirm, because an AsyncTask can run only once.
     */
    lateinit var invitationRewardTask: InvitationRewardTask

    /**
     * Shared by all submissions; shown in onPreExecute and hidden when the task ends or is
     * cancelled.
     */
    lateinit var waitDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation_reward)
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(activity)
        imgBack = findViewById(R.id.img_back)
        tvScan = findViewById(R.id.tv_scan)
        etInvitationCode = findViewById(R.id.et_invitation_code)
        btnConfirm = findViewById(R.id.btn_confirm)
        imgBack.setOnClickListener(BackClickListener())
        tvScan.setOnClickListener(ScanClickListener())
        btnConfirm.setOnClickListener(ConfirmClickListener())
    }

    private inner class BackClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            finish()
        }
    }

    private inner class ScanClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // 此处检查启动摄像头权限
            if (ContextCompat.checkSelfPermission(this@InvitationRewardActivity,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 7 is matched in onRequestPermissionsResult, which starts the scan
                // once the permission is granted.
                ActivityCompat.requestPermissions(this@InvitationRewardActivity,
                        arrayOf(Manifest.permission.CAMERA),
                        7)
            } else {
                startCaptureActivityForResult()
            }
        }
    }

    private inner class ConfirmClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // Trimming makes a blank entry count as empty, so "  " shows the hint toast and no
            // request is sent.
            invitationCode = etInvitationCode.text.toString().trim()
            if (TextUtils.isEmpty(invitationCode)) {
                Toast.makeText(activity, getString(R.string.input_invitation_code_hint),
                        Toast.LENGTH_SHORT).show()
                return
            }
            invitationRewardTask = InvitationRewardTask()
            invitationRewardTask.execute()
        }

    }

    /**
     * Submits the invitation code; its result reaches the UI only through a Message to handler,
     * and doInBackground always returns null.
     */
    inner class InvitationRewardTask : AsyncTask<Any, Any, Any?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            waitDialog.show()
        }

        protected override fun doInBackground(vararg p0: Any): Any? {
            // With no service, nothing is posted, and the user only sees the dialog close in
            // onPostExecute.
            val alcedoService = application.alcedoService
            if (alcedoService != null) {
                val msg = GeneratedOutlineSupport.outline1(alcedoService)
                val urlBuilder = StringBuilder().append(alcedoService.application.serverDomain)
                        .append("?p=hgr&c=1&t=user_tg_sumbit&lang=")
                // outline5 takes the application and the builder holding the domain and fixed
                // query, and returns the URL used for the call.
                val url = GeneratedOutlineSupport.outline5(alcedoService.application, urlBuilder)
                val builder = OkHttpClient.Builder()
                val client = GeneratedOutlineSupport.outline26(alcedoService, builder, builder)
                // Needs a user entity; the !! assertion throws when none is set.
                val accessKey = alcedoService.application.userEntity!!.accessKey
                val formBody = FormBody.Builder()
                        .add("AccessKey", accessKey)
                        .add("tgid", invitationCode)
                        .build()
                val call = GeneratedOutlineSupport.outline22(url, formBody, client)
                var response: Response? = null
                try {
                    // The blocking call is acceptable because this runs on the task's worker
                    // thread.
                    response = call.execute()
                    if (response.isSuccessful) {
                        val json = response.body!!.string()
                        // The reply is decrypted before JSON parsing, so a body that does not
                        // decrypt to valid JSON lands in the JSONException branch as code 91.
                        val decryptJson = ViewGroupUtilsApi14.decrypt(json)
                        try {
                            val jo = JSONObject(decryptJson)
                            val responseJson = jo.toString()
                            val responseEntity = Gson().fromJson(responseJson, PublicResponseEntity::class.java)
                            // Server code 1 maps to 89 and other codes map to 90, both with the
                            // server's msg. Malformed JSON gives 91, and a non-2xx status or
                            // IOException gives 92.
                            if (1 == responseEntity.code) {
                                msg.what = 89
                                val b = Bundle()
                                b.putString("msg", responseEntity.msg)
                                msg.data = b
                            } else {
                                msg.what = 90
                                val b = Bundle()
                                b.putString("msg", responseEntity.msg)
                                msg.data = b
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            msg.what = 91
                        }

                    } else {
                        msg.what = 92
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    msg.what = 92
                } finally {
                    // Closes the response whether parsing succeeded or threw; it is null only when
                    // execute failed.
                    response?.close()
                }
                // Only on success, and still on the worker thread before the message is posted: a
                // user with a non-empty email calls userLogin with the stored password and 1, and
                // a missing user or empty email calls autoRegister(1).
                if (89 == msg.what) {
                    if (application.userEntity != null) {
                        val email = this@InvitationRewardActivity.
                                application.userEntity!!.email
                        if (!TextUtils.isEmpty(email)) {
                            val password = this@InvitationRewardActivity.
                                    application.userEntity!!.loginPassword
                            this@InvitationRewardActivity.application.
                                    alcedoService!!.userLogin(email, password, 1)
                        } else {
                            this@InvitationRewardActivity.
                                    application.alcedoService!!.autoRegister(1)
                        }
                    } else {
                        this@InvitationRewardActivity.
                                application.alcedoService!!.autoRegister(1)
                    }
                }
                // The message is posted on every outcome, so the user always gets a toast when the
                // service exists.
                handler.sendMessage(msg)
            }
            return null
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            // Guarded so the dismiss only happens while the dialog is showing.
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
     * Builds the scanner configuration and starts CaptureActivity; request code 5 links the scan
     * to onActivityResult.
     */
    fun startCaptureActivityForResult() {
        //开始扫描
        val intent = Intent(activity, CaptureActivity::class.java)
        val config = ZxingConfig()
        config.isShowbottomLayout = true
        config.isPlayBeep = true
        config.isShake = true
        config.isShowAlbum = true
        config.isShowFlashLight = true
        config.isPlayBeep = true
        config.isShake = true
        config.isDecodeBarCode = true
        config.reactColor = R.color.colorPrimary
        config.frameLineColor = R.color.colorWhite
        config.isFullScreenScan = true
        // The configuration travels to the capture screen as an extra under the key "zxingConfig".
        intent.putExtra("zxingConfig", config)
        startActivityForResult(intent, 5)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions:
    Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            7 -> {
                // grantResults can be empty if the permission dialog is interrupted, so the size
                // check must come before index 0 is read.
                if (grantResults.size > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    startCaptureActivityForResult()
                } else {
                    // On denial the user gets a hint toast and no scan starts; tapping scan again
                    // repeats the request.
                    Toast.makeText(activity, getString(R.string.open_camera_permission),
                            Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only a successful scan with data replaces the field; cancelling the scan leaves the
            // typed code as it was.
            5 -> if (resultCode == RESULT_OK) {
                if (data != null) {
                    //返回的文字信息
                    val content = data.getStringExtra("codedContent")
                    // The scanned text is only placed in the field; the user still has to press
                    // confirm to submit it.
                    etInvitationCode.setText(content)
                }
            }
        }
    }

    /**
     * Runs on the main looper so toasts and finish happen on the UI thread.
     */
    val handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            // Defaults to "" for codes without a bundle, such as 91 and 92.
            val error = msg.data.getString("msg", "")
            when (msg.what) {
                89 -> {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                    // On success the screen closes after the toast; code 90 keeps it open so the
                    // user can correct the code and retry.
                    finish()
                }
                90 -> {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                }
                1 -> {
                    Toast.makeText(activity, getString(R.string.network_not_available),
                            Toast.LENGTH_SHORT).show()
                }
                92 -> {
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
                91 -> {
                    Toast.makeText(activity, getString(R.string.error_data_format),
                            Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
