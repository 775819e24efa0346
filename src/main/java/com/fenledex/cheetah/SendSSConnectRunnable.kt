/*
 * Reports a node connection to the server in the background and tells MainActivity's handler the
 * outcome. run() waits briefly and checks for a user with an access key. It then posts that key
 * with the current line's address, port, id and node type, decrypts and parses the reply, and
 * stores the returned online ID on the application. SendSSDisconnectRunnable later needs that ID,
 * and every failed request resets it to 0. The activity learns the result only from message.what
 * (30, 31, 32 or 33), plus a "msg" string when the server refuses.
 */
package com.fenledex.cheetah

import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import androidx.transition.ViewGroupUtilsApi14
import com.fenledex.cheetah.entity.SSConnectResponseEntity
import com.google.gson.Gson
import java.io.IOException
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class SendSSConnectRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        // Without the service nothing runs and no message reaches the handler.
        if (activity.application.alcedoService != null) {
            try {
                // Waits 500 ms before working; an interrupt is swallowed and the work carries on.
                Thread.sleep(500)
            } catch (e: InterruptedException) {
            }

            val service = activity.application.alcedoService!!
            val message: Message = service.obtainMessage()
            val user = service.application.userEntity
            // No user, or an empty access key, gives code 30 without any request and leaves the
            // stored online ID untouched.
            if (user == null) {
                message.what = 30
            } else if (TextUtils.isEmpty(user.accessKey)) {
                message.what = 30
            } else {
                val url = service.application.serverDomain + "?p=hgr&c=1&t=ss_fastok&lang=" + PublicUtil.getLanguageCode(service.application)
                val clientBuilder = OkHttpClient.Builder()
                val client = service.setTlsConfig(clientBuilder, clientBuilder)
                val post = FormBody.Builder()
                post.add("AccessKey", service.application.userEntity!!.accessKey)
                post.add("jdip",service.application.currentLineEntity!!.vpnIP)
                post.add("jdport",service.application.currentLineEntity!!.ssPort.toString())
                post.add("jdid",service.application.currentLineEntity!!.id.toString())
                // nodetype is "1" when the line's endtime is positive and "0" otherwise; for
                // example, an endtime of 0 sends "0".
                if(service.application.currentLineEntity!!.endtime>0){
                    post.add("nodetype","1")
                }else{
                    post.add("nodetype","0")
                }
                val request = Request.Builder().url(url).post(post.build()).build()
                var messageCode = 32
                var response: Response? = null
                try {
                    // execute() blocks until the reply arrives, so run() must be called off the
                    // main thread.
                    response = client.newCall(request).execute()
                    if (response.isSuccessful) {
                        val encryptedResult = response.body!!.string()
                        // The body arrives encrypted and is decrypted to JSON text before parsing.
                        val result: String = ViewGroupUtilsApi14.decrypt(encryptedResult)
                        try {
                            // Building a JSONObject first means malformed text raises
                            // JSONException, which maps to code 31 before Gson ever sees it.
                            val jsonObject = JSONObject(result)
                            val data = jsonObject.toString()
                            val gson = Gson()
                            val responseEntity = gson.fromJson(data, SSConnectResponseEntity::class.java)

                            // Server code 1 means success (32) and stores onlineID; any other code
                            // gives 33, with the server's msg placed under "msg" in the message
                            // data.
                            if (1 == responseEntity.code) {
                                messageCode = 32
                                service.application.currentSSOnlineID = responseEntity.onlineID
                            }else{
                                messageCode = 33
                                val bundle = Bundle()
                                bundle.putString("msg", responseEntity.msg)
                                message.data = bundle
                                service.application.currentSSOnlineID = 0
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                            messageCode = 31
                            service.application.currentSSOnlineID = 0
                        }

                    } else {
                        // A non-2xx HTTP status and an IOException both give code 30 and clear the
                        // online ID.
                        messageCode = 30
                        service.application.currentSSOnlineID = 0
                    }
                } catch (e: IOException) {
                    //网络问题
                    e.printStackTrace()
                    messageCode = 30
                    service.application.currentSSOnlineID = 0
                } finally {
                    // Closing in finally releases the connection on every path, including thrown
                    // exceptions.
                    response?.close()
                }
                message.what = messageCode
            }

            // The message is obtained from the service but is handled by the activity's handler.
            activity.handler.sendMessage(message)
        }
    }
}
