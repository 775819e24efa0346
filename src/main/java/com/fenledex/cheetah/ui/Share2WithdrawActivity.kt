/*
 * Shows the shared-earnings withdrawal screen: the current balance, the stored payout account, and
 * buttons to change the account or submit a withdrawal. On start it reads the balance from
 * MainApplication and fetches the payout account on a background AsyncTask. That task stores the
 * account on MainApplication and posts a result code to the main-thread handler, which renders it
 * through setData. Submitting runs a second task that hands its Message to onPostExecute instead
 * of the handler. On success it zeroes the balance held on MainApplication. Both tasks need
 * alcedoService and userEntity to be set on the application.
 */
package com.fenledex.cheetah.ui

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.transition.ViewGroupUtilsApi14

import com.fenledex.cheetah.MainApplication
import com.fenledex.cheetah.entity.PublicResponseEntity
import com.fenledex.cheetah.entity.Share2WithdrawAccountResponseEntity
import com.google.gson.Gson
import com.huiguo.faster.R

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class Share2WithdrawActivity : AppCompatActivity() {

    /**
     * Holds state shared with other screens: shareStatsEntity supplies the balance and
     * withdrawAccountEntity the payout account, which the query task writes and setData reads.
     */
    private lateinit var application : MainApplication
    private lateinit var context : Context
    private lateinit var imgBack : ImageView
    private lateinit var tvWithdrawBalance : TextView
    private lateinit var tvWithdrawType : TextView
    private lateinit var tvWithdrawAccount : TextView
    private lateinit var tvWithdrawCtrl : TextView
    private lateinit var btnApply : Button

    // Result codes: 1 no network, 3 no server domain, 168 account loaded, 169 query failed,
    // 170 bad data format, 171 access error
    val handler = object : Handler(Looper.getMainLooper()){
        // Runs on the main looper, so the Toasts and setData here touch views from the UI thread
        // even though the query task sends from a background thread. A missing "msg" entry reads
        // as an empty string.
        override fun handleMessage(msg : Message) {
            val message = msg.data.getString("msg", "")
            when(msg.what){
                170 -> Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show()
                171 -> Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT).show()
                1 -> Toast.makeText(context, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
                3 -> Toast.makeText(context, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show()

                169 -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                // The query task stores the account on the application before sending code 168, so
                // setData already sees the new data.
                168 -> setData()
            }
        }
    }

    @Suppress("Deprecation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share2_withdraw)
        application = getApplication() as MainApplication
        context = this
        imgBack = findViewById(R.id.img_back)
        tvWithdrawBalance = findViewById(R.id.tv_withdraw_balance)
        tvWithdrawType = findViewById(R.id.tv_withdraw_type)
        tvWithdrawAccount = findViewById(R.id.tv_withdraw_account)
        tvWithdrawCtrl = findViewById(R.id.tv_withdraw_ctrl)
        btnApply = findViewById(R.id.btn_withdraw_apply)

        imgBack.setOnClickListener { finish() }
        tvWithdrawCtrl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(context, Share2WithdrawAccountActivity::class.java)
                // onActivityResult checks only the result code, so the request code 1 is not used
                // to tell results apart.
                startActivityForResult(intent, 1)
            }
        })

        btnApply.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val withdrawAccountEntity = application.withdrawAccountEntity
                // With no payout account cached yet, the user is sent to pick one instead of
                // submitting. After RESULT_OK comes back they have to press apply again.
                if(withdrawAccountEntity == null){
                    val intent = Intent(context, Share2WithdrawAccountActivity::class.java)
                    startActivityForResult(intent, 1)
                }else{
                    WithdrawApplyTask().execute()
                }
            }
        })

        // Throws NullPointerException if shareStatsEntity was not set before this screen opened.
        // The value prints as a Float, e.g. 12.5 shows as ￥12.5.
        tvWithdrawBalance.text = "￥${application.shareStatsEntity!!.tyj}"
        WithdrawAccountQueryTask().execute()
    }

    /**
     * Reads only the cached account and never calls the server. A paytype of 0 sets the Alipay
     * label, and any other paytype leaves the type label as it was. The account text is always
     * replaced while an entity is present.
     */
    fun setData(){
        val withdrawAccountEntity = application.withdrawAccountEntity
        if(withdrawAccountEntity != null){
            if(withdrawAccountEntity.paytype == 0){
                tvWithdrawType.setText(R.string.withdraw_account_alipay)
            }
            tvWithdrawAccount.text = withdrawAccountEntity.paycard
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK refreshes the labels from the application cache, on the expectation that
        // the account screen has already updated withdrawAccountEntity there.
        when(resultCode){
            RESULT_OK -> setData()
        }
    }

    inner class WithdrawAccountQueryTask : AsyncTask<Any?, Any?, Any?>(){

        override fun doInBackground(vararg p0: Any?): Any? {
            // Without alcedoService the task ends without sending a message, so the screen shows
            // no error and keeps its placeholder account text.
            val alcedoService = application.alcedoService ?: return null
            val message = alcedoService.obtainMessage()

            val url = "${alcedoService.application.serverDomain}?p=hgr&c=1&t=tgfl_sk_query&lang=${alcedoService.application.getLanguage()}"
            val client= alcedoService.clientWithDefaultTimeout
            val fb = FormBody.Builder()
            // The access key is the only form field. A null userEntity throws here on the
            // background thread.
            fb.add("AccessKey", alcedoService.application.userEntity!!.accessKey)
            val request = Request.Builder().post(fb.build()).url(url).build()
            val call = client.newCall(request)
            var response : Response? = null
            try {
                response = call.execute()
                if (response.isSuccessful) {
                    val string = response.body?.string()
                    // The body is read as a string, which may be null, and passed through
                    // ViewGroupUtilsApi14.decrypt before it is parsed as JSON.
                    val decryptJson = ViewGroupUtilsApi14.decrypt(string)
                    try {
                        val jsonObject = JSONObject(decryptJson)
                        // JSONObject checks that the decrypted text is a JSON object and raises
                        // JSONException (code 170) if not. Gson then maps the re-serialized text.
                        val json = jsonObject.toString()
                        val responseEntity = Gson().fromJson(json, Share2WithdrawAccountResponseEntity::class.java)
                        // A server code of 1 means success. Any other code shows the server's msg
                        // text through code 169.
                        if(1 == responseEntity.code){
                            message.what = 168
                            alcedoService.application.withdrawAccountEntity = responseEntity.data
                        }else{
                            message.what = 169
                            val bundle = Bundle()
                            bundle.putString("msg", responseEntity.msg)
                            message.data = bundle
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        message.what = 170
                    }
                } else {
                    // A non-2xx HTTP status and an IOException both end up as code 171, the
                    // generic access error.
                    message.what = 171
                }
            } catch (e: IOException) {
                e.printStackTrace()
                message.what = 171
            } finally {
                // Closes the response on every path, including after a failure, so its connection
                // is released.
                response?.close()
            }
            // Reached on every path except the early return for a missing service, so the handler
            // always gets exactly one result code.
            handler.sendMessage(message)
            return null
        }


    }

    /**
     * Posts the same AccessKey form to the withdrawal submit endpoint. Its result goes back
     * through doInBackground's return value to onPostExecute, not through the handler.
     */
    inner class WithdrawApplyTask : AsyncTask<Any?, Any?, Any?>(){

        override fun doInBackground(vararg p0: Any?): Any? {
            val alcedoService = application.alcedoService ?: return null
            // A plain Message is enough here because it is only returned as the task's result and
            // never sent to a handler.
            val message = Message()

            val url = "${alcedoService.application.serverDomain}?p=hgr&c=1&t=tgfl_tixian_submit&lang=${alcedoService.application.getLanguage()}"
            val client= alcedoService.clientWithDefaultTimeout
            val fb = FormBody.Builder()
            fb.add("AccessKey", alcedoService.application.userEntity!!.accessKey)
            val request = Request.Builder().post(fb.build()).url(url).build()
            val call = client.newCall(request)
            var response : Response? = null
            try {
                response = call.execute()
                if (response.isSuccessful) {
                    val string = response.body?.string()
                    val decryptJson = ViewGroupUtilsApi14.decrypt(string)
                    try {
                        val jsonObject = JSONObject(decryptJson)
                        val json = jsonObject.toString()
                        val responseEntity = Gson().fromJson(json, PublicResponseEntity::class.java)
                        if(1 == responseEntity.code){
                            // The server msg is stored on success too, but the 164 branch shows a
                            // fixed success string instead.
                            message.what = 164
                            val bundle = Bundle()
                            bundle.putString("msg", responseEntity.msg)
                            message.data = bundle
                        }else{
                            message.what = 165
                            val bundle = Bundle()
                            bundle.putString("msg", responseEntity.msg)
                            message.data = bundle
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        message.what = 170
                    }
                } else {
                    message.what = 171
                }
            } catch (e: IOException) {
                e.printStackTrace()
                message.what = 171
            } finally {
                response?.close()
            }
            return message
        }

        // Result codes: 164 withdraw succeeded, 165 withdraw failed; others as in the handler
        @Suppress("Deprecation")
        override fun onPostExecute(result: Any?) {
            // A null result comes from the missing-service early return, and nothing is shown for
            // it.
            if(null == result || result !is Message){
                return
            }
            val msg = result
            val message = msg.data.getString("msg", "")
            when(msg.what) {
                170 -> Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show()
                171 -> Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT).show()
                1 -> Toast.makeText(context, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
                3 -> Toast.makeText(context, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show()

                165 -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                // On success the balance is zeroed only in the application cache and the label, so
                // 12.5 becomes ￥0.0 without reloading stats from the server.
                164 -> {
                    Toast.makeText(context, getString(R.string.withdraw_success), Toast.LENGTH_SHORT).show()
                    val entity = application.shareStatsEntity
                    entity!!.tyj = 0F
                    application.shareStatsEntity = entity
                    tvWithdrawBalance.text = "￥${application.shareStatsEntity!!.tyj}"
                }
            }
        }

    }

}
