/*
 * Asks the server to send a password-reset code to the e-mail the user types. Tapping send saves
 * the typed account and runs a GetCodeTask, which shows a wait dialog, finds a server domain if
 * none is known, posts the e-mail and turns the reply into a Message code. handler, on the main
 * looper, opens RetrievePasswordActivity on success or shows a toast. On success the account and
 * the code returned in data are also kept on the application.
 */
package com.fenledex.cheetah.ui

import android.app.Dialog
import android.content.Intent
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
import android.widget.Toast

import androidx.transition.ViewGroupUtilsApi14

import com.fenledex.cheetah.MainApplication
import com.fenledex.cheetah.entity.PublicResponseEntity
import com.fenledex.cheetah.entity.RetrievePasswordEntity
import com.fenledex.cheetah.service.AlcedoService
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

class RetrievePasswordGetCodeActivity : BaseActivity() {

	val handler = object : Handler(Looper.getMainLooper()) {
		override fun handleMessage(msg: Message) {
			// Only the 43 case fills this bundle; other codes read the empty default.
			val msgStr = msg.data.getString("msg", "")
			// GetCodeTask sets 42 on success, 43 for a refusal with the server's msg, 41 for a
			// body that is not JSON and 40 for an HTTP or I/O failure. Codes from
			// getAvailableServerDomain are passed through unchanged, and among them only 1 and 3
			// show a toast here.
			when (msg.what) {
				1 -> {
					Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
				}
				3 -> {
					Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show()
				}
				42 -> {
					// This screen is not finished, so it stays below the next one.
					val intent = Intent(activity, RetrievePasswordActivity::class.java)
					startActivity(intent)
				}
				43 -> {
					Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show()
				}
				41 -> {
					Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT)
							.show()
				}
				40 -> {
					Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT)
							.show()
				}
			}
		}
	}

	lateinit var waitDialog: Dialog
	lateinit var btnSend: Button
	lateinit var imgBack: ImageView
	lateinit var getCodeTask: GetCodeTask
	lateinit var etAccount: EditText
	/**
	 * Set on each tap before the task starts, so the task sends the text as it was at tap time,
	 * even an empty one.
	 */
	lateinit var account: String

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_retrieve_password_get_code)
		// application and activity are inherited fields, used later by handler and GetCodeTask.
		application = getApplication() as MainApplication
		activity = this
		waitDialog = ViewGroupUtilsApi14.getLoadingDialog(this)
		imgBack = findViewById(R.id.img_back)
		etAccount = findViewById(R.id.et_account)
		btnSend = findViewById(R.id.btn_send_code)
		imgBack.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				finish()
			}
		})
		btnSend.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				account = etAccount.text.toString()
				// A new task for every tap, because an AsyncTask instance can execute only once.
				getCodeTask = GetCodeTask()
				getCodeTask.execute()
			}
		})
	}

	inner class GetCodeTask : AsyncTask<Any, Any, Any>() {

		override fun doInBackground(vararg params: Any?): String? {

			val alcedo: AlcedoService? = application!!.alcedoService
			if (null != alcedo) {
				var message = alcedo.message
				val requestBuilder: Request.Builder
				val clientBuilder: OkHttpClient.Builder
				val client: OkHttpClient
				val formBodyBuilder: FormBody.Builder
				val requestBody: RequestBody
				val request: Request
				var response: Response? = null
				message.what = 1

				// 没有可用主机
				if (TextUtils.isEmpty(alcedo.application.serverDomain)) {
					message = alcedo.getAvailableServerDomain()
					if (2 != message.what) {
						handler.sendMessage(message)
						return null
					}
				}

				// 网络可用
				val urlString = alcedo.application.serverDomain
						.plus("?p=hgr&c=1&t=user_resetpwd_email_send")
						.plus("&lang=")
						.plus(alcedo.application.currentAppLanguage)

				clientBuilder = OkHttpClient.Builder()

				client = alcedo.generateOkHttpClient(clientBuilder)

				formBodyBuilder = FormBody.Builder()
				formBodyBuilder.add("email", account)
				requestBody = formBodyBuilder.build()

				requestBuilder = Request.Builder()
				request = requestBuilder.url(urlString).post(requestBody).build()

				try {
					val task = client.newCall(request)
					response = task.execute()
					if (response.isSuccessful) {
						val responseBody = response.body?.string()
						// The body goes through ViewGroupUtilsApi14.decrypt before it is parsed,
						// and the cast assumes a body is present.
						val str = ViewGroupUtilsApi14.decrypt(responseBody as String)
						try {
							// A malformed body raises JSONException here, which maps to 41, before
							// Gson reads it.
							val jsonObject = JSONObject(str)
							val json = jsonObject.toString()
							val gson = Gson()
							val publicResponseEntity = gson.fromJson<PublicResponseEntity>(json, PublicResponseEntity::class.java)
							if (1 == publicResponseEntity.code) {
								message.what = 42
								val retrievePasswordEntity = RetrievePasswordEntity()
								retrievePasswordEntity.mail = account
								// The server sends the code back in data.
								retrievePasswordEntity.code = publicResponseEntity.data
								// When data is null or empty, 42 is still sent and the next screen
								// opens, but any entity stored earlier on the application is kept.
								if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(retrievePasswordEntity.code)) {
									alcedo.application.retrievePasswordEntity = retrievePasswordEntity
								}
							} else {
								message.what = 43

								val bundle = Bundle()
								bundle.putString("msg", publicResponseEntity.msg)
								message.data = bundle
							}
						} catch (e: JSONException) {
							e.printStackTrace()
							message.what = 41
						}

					} else {
						message.what = 40
					}
				} catch (e: IOException) {
					e.printStackTrace()
					message.what = 40
				} finally {
					// Closing in finally frees the connection after success, an HTTP error or an
					// I/O failure alike.
					if (null != response) {
						response.close()
					}
				}

				// The one place where every outcome after a request is sent to handler.
				handler.sendMessage(message)
			}

			return null
		}

		override fun onPreExecute() {
			super.onPreExecute()
			// Runs on the main thread before doInBackground, so the dialog is up for the whole
			// request.
			waitDialog.show()
		}

		override fun onPostExecute(result: Any?) {
			super.onPostExecute(result)
			// The dialog is dismissed only while it is still showing.
			if (waitDialog.isShowing){
				waitDialog.dismiss()
			}
		}

		/**
		 * Cancelled tasks skip onPostExecute, so the dialog is closed here too.
		 */
		override fun onCancelled() {
			super.onCancelled()
			if (waitDialog.isShowing){
				waitDialog.dismiss()
			}
		}
	}
}
