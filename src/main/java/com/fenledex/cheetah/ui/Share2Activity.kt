/*
 * Shows the user's share statistics and a QR code for their share link, and lets them save that
 * code to external storage. onCreate binds the views, points each tile at its list screen and
 * starts ShareStatsTask. That task posts the access key on a worker thread, stores the parsed
 * statistics on the application and reports back to handler with a numeric what code. The handler
 * runs on the main looper, fills the four counters and renders qrCode from tgurl. startSaveQRCode
 * later writes that same bitmap, so a save can only succeed once statistics with a link have
 * arrived.
 */
package com.fenledex.cheetah.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.transition.ViewGroupUtilsApi14

import com.fenledex.cheetah.dialog.DialogOkCancel
import com.fenledex.cheetah.entity.Share2StatsResponseEntity
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.gson.Gson
import com.google.zxing.WriterException
import com.huiguo.faster.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.Call
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Relies on BaseActivity for application and activity; application holds the user, config and
 * share statistics that both the background task and the handler read.
 */
class Share2Activity : BaseActivity() {
    lateinit var imgBack: ImageView
    lateinit var tvShareList: TextView
    lateinit var imgQRCode: ImageView
    lateinit var tvOverTime: TextView
    lateinit var btnSave: Button
    lateinit var btnCopy: Button
    lateinit var tvShareBalance: TextView
    lateinit var tvShareWithdrawn: TextView
    lateinit var tvShareIncomeToday: TextView
    lateinit var tvShareRegisteredToday: TextView
    /**
     * Set only in the handler's success branch; it stays null when no link came back or creation
     * threw, and startSaveQRCode then ends in the failure toast.
     */
    var qrCode: Bitmap? = null
    /**
     * Assigned just before each write and shown in the success dialog; a later failed save leaves
     * the earlier path here.
     */
    var savePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share2)
        imgBack = findViewById(R.id.img_back)
        tvShareList = findViewById(R.id.tv_share_list)
        imgQRCode = findViewById(R.id.img_qrcode)
        tvOverTime = findViewById(R.id.tv_over_time)
        btnSave = findViewById(R.id.btn_save)
        btnCopy = findViewById(R.id.btn_copy)
        tvShareBalance = findViewById(R.id.share_balance)
        tvShareWithdrawn = findViewById(R.id.tv_share_withdrawn)
        tvShareIncomeToday = findViewById(R.id.tv_share_income_today)
        tvShareRegisteredToday = findViewById(R.id.tv_share_registered_today)
        imgBack.setOnClickListener(BackClickListener(this))
        tvShareList.setOnClickListener(ShareListClickListener(this))
        findViewById<View>(R.id.layout_share_income_today)
                .setOnClickListener(IncomeTodayClickListener(this))
        findViewById<View>(R.id.layout_share_registered_today)
                .setOnClickListener(RegisteredTodayClickListener(this))
        findViewById<View>(R.id.layout_share_withdrawn)
                .setOnClickListener(WithdrawnClickListener(this))
        findViewById<View>(R.id.btn_user_withdraw)
                .setOnClickListener(Share2CheckWithdrawClickListener(this))
        btnSave.setOnClickListener(SaveClickListener(this))
        btnCopy.setOnClickListener(Share2CopyLinkClickListener(this))

        // Without a user the expiry line keeps its layout text; the expiry value is appended right
        // after the resource prefix with no separator.
        if (application.userEntity != null) {
            tvOverTime.text = getString(R.string.line_over_time_desc) + application.userEntity!!.userOverTime
        }
        val oldText = getString(R.string.free_desc_3)
        var newText = "$oldText "
        val clickTV: TextView = findViewById(R.id.free_desc_3)
        val spannableFactory = Spannable.Factory.getInstance()
        val spannable = spannableFactory.newSpannable(newText)
        val click: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {}
        }
        val end = newText.length
        spannable.setSpan(click, end, newText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        clickTV.text = spannable
        clickTV.movementMethod = LinkMovementMethod.getInstance()

        // Runs on every creation, so recreating the activity sends a new request; results arrive
        // through handler after onCreate has returned.
        ShareStatsTask().execute()
    }

    private class BackClickListener(private val owner: Share2Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            owner.finish()
        }
    }

    /**
     * Each tile listener keeps its owner only to start a screen, and passes no extras.
     */
    private class ShareListClickListener(private val owner: Share2Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            owner.startActivity(Intent(owner.activity, Share2ListActivity::class.java))
        }
    }

    private class IncomeTodayClickListener(private val owner: Share2Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            owner.startActivity(Intent(owner.activity, Share2IncomeListActivity::class.java))
        }
    }

    private class RegisteredTodayClickListener(private val owner: Share2Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            owner.startActivity(Intent(owner.activity, Share2RegisteredListActivity::class.java))
        }
    }

    private class WithdrawnClickListener(private val owner: Share2Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            owner.startActivity(Intent(owner.activity, Share2WithdrawnListActivity::class.java))
        }
    }

    /**
     * Saves at once when storage may be written. Otherwise it asks with request code 12, and
     * onRequestPermissionsResult saves once the permission is granted.
     */
    private class SaveClickListener(private val owner: Share2Activity) : View.OnClickListener {

        override fun onClick(v: View) {
            if (ContextCompat.checkSelfPermission(owner,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Nothing is saved in this call; the answer comes back through
                // onRequestPermissionsResult with the same request code 12.
                ActivityCompat.requestPermissions(owner,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        12)
            } else {
                owner.startSaveQRCode()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only code 12 is handled. An empty grantResults, as when the request is cancelled,
            // counts as a denial and shows the permission toast.
            12 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) startSaveQRCode() else Toast.makeText(activity, "请打开存储卡读写权限", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes qrCode as a JPEG at quality 100, then shows a dialog with the path or a failure
     * toast. success turns true only after the write, the flush and the media-scan broadcast have
     * all completed.
     */
    fun startSaveQRCode() {
        var success = false
        if (qrCode != null && Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // For a storage root R the file is R/ABC/ShareQRCode.jpg; the name is fixed, so each
            // save replaces the previous image.
            savePath = Environment.getExternalStorageDirectory().path + "/ABC/ShareQRCode.jpg"
            val file = File(savePath)
            var outStream: FileOutputStream? = null
            try {
                // The folder and file are created only when missing. If that fails, opening the
                // stream throws FileNotFoundException, which is an IOException, so success stays
                // false.
                if (!file.exists()) {
                    file.parentFile.mkdirs()
                    file.createNewFile()
                }
                outStream = FileOutputStream(file)
                // A failed write returns false; it ends in the catch below like an IOException.
                if (!qrCode!!.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                    throw IOException("QR code not written")
                }
                outStream.flush()

                // 发送广播，通知刷新图库的显示
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(file)
                sendBroadcast(intent)
                success = true
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Runs whether or not the write worked; a close error is only logged and does not
                // reset success.
                if (outStream != null) {
                    try {
                        outStream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // A missing bitmap, unmounted storage and any IOException all lead to the same failure
        // toast.
        if (success) {
            val dialogBuilder = DialogOkCancel.Builder(activity)
            dialogBuilder.setTitle(R.string.sweet_tip)
            dialogBuilder.content = "二维码已经保存成功，保存路径：$savePath"
            dialogBuilder.setPositiveButton(R.string.i_know, ShareDismissClickListener.INSTANCE)
            dialogBuilder.create().show()
        } else Toast.makeText(activity, "二维码保存失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * Handles what codes from ShareStatsTask on the main thread so they can touch views. Only case
     * 169 uses errMsg, which is empty when the bundle has no msg.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val rBundle = msg.data
            val errMsg = rBundle.getString("msg", "")
            when (msg.what) {
                168 -> {
                    // 168 is sent only after the task stored shareStatsEntity on the application,
                    // which the !! here depends on.
                    val shareStatsEntity = application.shareStatsEntity!!
                    // The four counters show tyj, yyj, nyj and nzc as they are; concatenating with
                    // an empty string turns each into text.
                    tvShareBalance.text = "" + shareStatsEntity.tyj
                    tvShareWithdrawn.text = "" + shareStatsEntity.yyj
                    tvShareIncomeToday.text = "" + shareStatsEntity.nyj
                    tvShareRegisteredToday.text = "" + shareStatsEntity.nzc
                    // Without tgurl, qrCode keeps its earlier value and the image view is left as
                    // it was.
                    if (application.shareStatsEntity!!.tgurl != null) {
                        // The square side is 60% of the display width. On a 1080 px wide display,
                        // 1080 * 0.6 = 648.0, which is truncated to 648 px.
                        val side = (windowManager.defaultDisplay.width * 0.6).toInt()
                        val logo = BitmapFactory.decodeResource(resources, R.mipmap.logo)
                        try {
                            // On WriterException qrCode keeps its previous value, which may be
                            // null, and the null check below then skips the image.
                            qrCode = SafeParcelWriter.createQRCode(application.shareStatsEntity!!.tgurl, side, side, logo)
                        } catch (e: WriterException) {
                            e.printStackTrace()
                        }
                        if (qrCode != null) imgQRCode.setImageBitmap(qrCode)
                    }
                }
                169 -> Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT)
                        .show()
                170 -> Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show()
                171 -> Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show()
                // In the task, codes 1 and 3 can only come from the domain probe's message, which
                // is forwarded unchanged. Any code not listed here is dropped without feedback.
                1 -> Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
                3 -> Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Posts the AccessKey, passes the body through ViewGroupUtilsApi14.decrypt and parses it.
     * Exactly one message is sent when alcedoService and a user are present. Without either,
     * nothing is sent and the screen keeps its defaults. An empty serverDomain is probed first.
     */
    inner class ShareStatsTask() : AsyncTask<Any?, Any?, Any?>() {
        /**
         * Runs off the main thread, so it only sends messages and leaves every view to handler.
         * The returned value is always null.
         */
        override fun doInBackground(vararg params: Any?): Any? {
            val cloudService = application.alcedoService
            if (cloudService != null && cloudService.application.userEntity != null) {
                var msg: Message = Message()
                // When no domain is known, the probe must report what 2 before the request goes
                // on. On success its message object is reused below, so any data it carried stays
                // attached while what is overwritten.
                if (TextUtils.isEmpty(cloudService.application.serverDomain)) {
                    msg = cloudService.getAvailableServerDomain()
                    if (2 != msg.what) {
                        handler.sendMessage(msg)
                        return null
                    }
                }
                var response: Response? = null
                // The query is appended directly to serverDomain, ending with currentAppLanguage
                // as lang, so serverDomain must already be a full endpoint with no query of its
                // own.
                val url: String = (cloudService.application.serverDomain + "?p=hgr&c=1&t=tgfl_index&lang="
                        + cloudService.application.currentAppLanguage)
                // A new client with OkHttp's default timeouts is built on every run.
                val client = OkHttpClient.Builder()
                        .build()
                val accessKey: String = cloudService.application.userEntity!!.accessKey
                val formBody = FormBody.Builder()
                        .add("AccessKey", accessKey)
                        .build()
                var call: Call?
                try {
                    call = client.newCall(Request.Builder().url(url).post(formBody).build())
                    // execute blocks this worker thread. A network failure throws IOException and
                    // is reported as 171, the same code as a non-successful response.
                    response = call!!.execute()
                    if (response.isSuccessful) {
                        val responseBody: String = response.body!!.string()
                        // The body goes through ViewGroupUtilsApi14.decrypt and is then
                        // round-tripped through JSONObject, so malformed text fails as
                        // JSONException, code 170, before Gson sees it.
                        val jsonString: String = ViewGroupUtilsApi14.decrypt(responseBody)
                        try {
                            val jsonObject: JSONObject = JSONObject(jsonString)
                            val decryptBody: String = jsonObject.toString()
                            val gson = Gson()
                            val shareStatsResponseEntity: Share2StatsResponseEntity = gson.fromJson(decryptBody,
                                    Share2StatsResponseEntity::class.java)
                            val errno: Int = shareStatsResponseEntity.code
                            // Code 1 means success: the data is stored on the application before
                            // 168 is sent, because the handler reads it from there. Any other code
                            // puts the server's msg under the key msg for the 169 toast.
                            if (1 == errno) {
                                msg.what = 168
                                cloudService.application.shareStatsEntity = shareStatsResponseEntity.shareData
                            } else {
                                msg.what = 169
                                val sBundle = Bundle()
                                sBundle.putString("msg", shareStatsResponseEntity.msg)
                                msg.data = sBundle
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            msg.what = 170
                        }
                    } else msg.what = 171
                } catch (e: IOException) {
                    e.printStackTrace()
                    msg.what = 171
                } finally {
                    // Closing in finally releases the connection on every path, including after
                    // the body has already been read.
                    response?.close()
                }
                handler.sendMessage(msg)
            }
            return null
        }

    }
}
