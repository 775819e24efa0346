/*
 * Tells the server in the background that a node session has ended, then reports 38 or 39 to
 * MainActivity's handler. It needs a user with an access key and the nonzero online ID that
 * SendSSConnectRunnable stored; without them it sends 38 and makes no request. After it posts the
 * key, online ID and node type, only a 2xx reply counts as success (39), and the body is never
 * read. Once the service exists, the stored online ID is cleared on every path.
 */
package com.fenledex.cheetah

import android.os.Message
import android.text.TextUtils
import android.util.Log
import java.io.IOException
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SendSSDisconnectRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        if (activity.application.alcedoService != null) {
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
            }

            val service = activity.application.alcedoService!!
            val user = service.application.userEntity
            val message: Message = service.obtainMessage()
            if (user == null) {
                message.what = 38
                Log.i("AlcedoService", "send ss disconnect but not user info")
            } else if (TextUtils.isEmpty(user.accessKey)) {
                message.what = 38
                Log.i("AlcedoService", "send ss disconnect but not accesskey")
            } else if(service.application.currentSSOnlineID==0){
                message.what = 38
            }else{
                val url = service.application.serverDomain + "?p=hgr&c=1&t=ss_overfast&lang=" + PublicUtil.getLanguageCode(service.application)
                val clientBuilder = OkHttpClient.Builder()
                val client = service.setTlsConfig(clientBuilder, clientBuilder)
                val post = FormBody.Builder()
                post.add("AccessKey", service.application.userEntity!!.accessKey)
                post.add("onlineid",service.application.currentSSOnlineID.toString())
                // Same rule as the connect request: a positive endtime sends "1", otherwise "0".
                if(service.application.currentLineEntity!!.endtime>0){
                    post.add("nodetype","1")
                }else{
                    post.add("nodetype","0")
                }
                val request = Request.Builder().url(url).post(post.build()).build()
                var messageCode = 38
                var response: Response? = null
                try {
                    // This is a blocking call, so run() must be called off the main thread.
                    response = client.newCall(request).execute()
                    if (response.isSuccessful) {
                        messageCode = 39
                        Log.i("AlcedoService", "send ss disconnect success")
                    }else{
                        messageCode = 38
                        Log.i("AlcedoService", "send ss disconnect fail,code:" + response.code + ",error:" + response.message)
                    }
                } catch (e: IOException) {
                    //网络问题
                    e.printStackTrace()
                    messageCode = 38
                    Log.i("AlcedoService", "send ss disconnect fail")
                } finally {
                    response?.close()
                }
                message.what = messageCode
            }

            // The reset happens whether or not the server accepted the disconnect, so a repeat run
            // finds ID 0 and sends 38 without a request.
            service.application.currentSSOnlineID = 0
            activity.handler.sendMessage(message)
        }
    }
}
