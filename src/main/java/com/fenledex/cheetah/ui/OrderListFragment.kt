/*
 * Shows the user's orders for one status in a pull-to-refresh list. Creating the view and each
 * swipe start a GetOrderDetailTask, which posts the status from the arguments with the user's
 * access key, parses the reply and sets a code in a Message. The task passes that message to
 * handler, which runs on the main looper and either replaces the adapter's list or shows a toast.
 * The task's pre- and post-execute hooks turn the refresh spinner on and off around the request.
 */
package com.fenledex.cheetah.ui

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.ViewGroupUtilsApi14

import com.fenledex.cheetah.MainApplication
import com.fenledex.cheetah.adapter.OrderListAdapter
import com.fenledex.cheetah.entity.OrderDetailEntity
import com.fenledex.cheetah.entity.OrderDetailResponseEntity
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

class OrderListFragment : Fragment() {

	/**
	 * Sent to the server as the status form field. It is set from the arguments in onCreate before
	 * onCreateView starts the first load, and stays 0 when the key is missing.
	 */
	var status = 0

	val handler = object : Handler(Looper.getMainLooper()) {
		override fun handleMessage(msg: Message) {
			super.handleMessage(msg)
			// A reply can arrive after the fragment has left its activity; getString and the
			// adapter need it attached, so late messages are dropped.
			if (!isAdded) {
				return
			}
			// Only the 114 case fills this bundle; every other code reads the empty default.
			val msgInfo = msg.data.getString("msg", "")
			// GetOrderDetailTask sets 113 for data, 114 for a refusal carrying the server's msg,
			// 115 for a body that is not JSON and 116 for an HTTP or I/O failure.
			when (msg.what) {
				1 -> {
					Toast.makeText(context, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
				}
				3 -> {
					Toast.makeText(context, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show()
				}
				20 -> {
					Toast.makeText(context, getString(R.string.error_no_login), Toast.LENGTH_SHORT).show()
				}
				113 -> {
					// Each tab's own list travels in the message, because both tabs write the
					// shared application field.
					if (null != msg.obj) {
						orderListAdapter.orderDetailEntityList = msg.obj as List<OrderDetailEntity>
					}
					// Redraws even when obj is null, such as a success reply without a list, so
					// the previous list stays on screen.
					orderListAdapter.notifyDataSetChanged()
				}
				114 -> {
					Toast.makeText(context, msgInfo, Toast.LENGTH_SHORT).show()
				}
				115 -> {
					Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT)
							.show()
				}
				116 -> {
					Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT)
							.show()
				}
			}
		}
	}

	lateinit var application: MainApplication
	lateinit var orderListAdapter: OrderListAdapter
	@JvmField
	var view: View? = null
	@JvmField
	var context: Context? = null
	lateinit var swipeRefreshLayout: SwipeRefreshLayout
	lateinit var recyclerView: RecyclerView
	/**
	 * Replaced by a new instance for every load, because an AsyncTask instance can execute only
	 * once.
	 */
	lateinit var getOrderDetailTask: GetOrderDetailTask

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Fails at attach time when the host activity does not implement the marker interface.
		if (context !is OnFragmentInteractionListener) {
			throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val bundle = arguments
		if (null != bundle) {
			bundle.getString("title")
			status = bundle.getInt("status", 0)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_order_list, container, false)
		application = activity!!.application as MainApplication
		context = getContext()
		swipeRefreshLayout = view!!.findViewById(R.id.swipe_order)
		recyclerView = view!!.findViewById(R.id.recycler_order)
		recyclerView.layoutManager = LinearLayoutManager(context)
		val myOrderActivity = activity as MyOrderActivity?
		orderListAdapter = OrderListAdapter(null)
		recyclerView.adapter = orderListAdapter
		swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context!!, R.color.colorPrimary))
		swipeRefreshLayout.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
			override fun onRefresh() {
				getOrderDetailTask = GetOrderDetailTask()
				getOrderDetailTask.execute()
			}
		})
		// The first load runs as soon as the view exists, without waiting for a swipe.
		getOrderDetailTask = GetOrderDetailTask()
		getOrderDetailTask.execute()
		return view
	}

	override fun onDetach() {
		super.onDetach()
	}

	interface OnFragmentInteractionListener

	/**
	 * An inner class, so doInBackground can read the fragment's application, status and handler.
	 */
	inner class GetOrderDetailTask : AsyncTask<Any, Any, Any>() {
		/**
		 * Runs off the main thread and always returns null. When alcedoService is null no request
		 * is made and no message is sent, so only the spinner stops.
		 */
		override fun doInBackground(vararg params: Any?): String? {
			val alcedo: AlcedoService? = application.alcedoService
			if (null != alcedo) {
				// Read once, so the request uses the status this run started with.
				val status = this@OrderListFragment.status
				val message = alcedo.message
				val requestBuilder: Request.Builder
				val clientBuilder: OkHttpClient.Builder
				val client: OkHttpClient
				val formBodyBuilder: FormBody.Builder
				val requestBody: RequestBody
				val request: Request
				var response: Response? = null

				// Starting code; each branch below overwrites it before the send.
				message.what = 1

				// 网络可用
				val urlString = alcedo.application.serverDomain
						.plus("?p=hgr&c=1&t=buy_order_list")
						.plus("&lang=")
						.plus(alcedo.application.currentAppLanguage)

				clientBuilder = OkHttpClient.Builder()

				client = alcedo.generateOkHttpClient(clientBuilder)

				formBodyBuilder = FormBody.Builder()
				// Needs a logged-in user, because userEntity!! throws when it is null.
				formBodyBuilder.add("AccessKey", alcedo.application.userEntity!!.accessKey)
				formBodyBuilder.add("status", status.toString())
				requestBody = formBodyBuilder.build()

				requestBuilder = Request.Builder()
				request = requestBuilder.url(urlString).post(requestBody).build()

				try {
					val task = client.newCall(request)
					response = task.execute()
					if (response.isSuccessful) {
						val responseBody = response.body?.string()
						// The body goes through ViewGroupUtilsApi14.decrypt before it is read as
						// JSON, and the cast assumes a body is present.
						val str = ViewGroupUtilsApi14.decrypt(responseBody as String)
						try {
							// Parsing with JSONObject first makes a malformed body fail with
							// JSONException, which maps to 115, before Gson reads it.
							val jsonObject = JSONObject(str)
							val json = jsonObject.toString()
							val gson = Gson()
							val orderDetailResponseEntity = gson.fromJson<OrderDetailResponseEntity>(json, OrderDetailResponseEntity::class.java)
							// Only code 1 counts as success; any other code shows the server's msg
							// through 114.
							if (1 == orderDetailResponseEntity.code) {
								message.what = 113
								val orderDetailEntityList = orderDetailResponseEntity.orderDetailEntityList
								if (null != orderDetailEntityList) {
									alcedo.application.orderDetailEntityList = orderDetailEntityList
									message.obj = orderDetailEntityList
								}
							} else {
								message.what = 114

								val bundle = Bundle()
								bundle.putString("msg", orderDetailResponseEntity.msg)
								message.data = bundle
							}
						} catch (e: JSONException) {
							e.printStackTrace()
							message.what = 115
						}

					} else {
						message.what = 116
					}
				} catch (e: IOException) {
					e.printStackTrace()
					message.what = 116
				} finally {
					// Closing in finally frees the connection after success, an HTTP error or an
					// I/O failure alike.
					if (null != response) {
						response.close()
					}
				}

				// The handler runs on the main looper, where the adapter and toasts may be used.
				handler.sendMessage(message)
			}

			return null
		}

		override fun onPreExecute() {
			super.onPreExecute()
			// Runs on the main thread before doInBackground, so the spinner also shows for the
			// first load, which no swipe started.
			swipeRefreshLayout.isRefreshing = true
		}

		override fun onPostExecute(result: Any?) {
			super.onPostExecute(result)
			swipeRefreshLayout.isRefreshing = false
		}

		/**
		 * Cancelled tasks skip onPostExecute, so the spinner is stopped here too.
		 */
		override fun onCancelled() {
			super.onCancelled()
			swipeRefreshLayout.isRefreshing = false
		}
	}
}
