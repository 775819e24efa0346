/*
 * Runs as a started and bound Android service that tracks the VPN connection state, shows it in an
 * ongoing notification, keeps a periodic keep-alive request going while a tunnel is up, and offers
 * blocking HTTP calls to the app's backend. State arrives from two sources, the LocalVpnService
 * status listener and the bound VpnStateService listener; both write connectStatus, and
 * buildNotification reads it. The keep-alive is a chain of one-shot alarms that re-enter
 * onStartCommand, run ssLoop on a single worker thread and schedule the next alarm. Most network
 * methods POST form fields to application.serverDomain with a t= selector, decrypt the body with
 * ViewGroupUtilsApi14.decrypt, parse it with JSONObject and then Gson, store results on
 * MainApplication and return a Message whose what encodes the outcome. Every network method calls
 * execute() synchronously, so callers must invoke them off the main thread, and most need
 * serverDomain and a logged-in userEntity set first.
 */
package com.fenledex.cheetah.service

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.transition.ViewGroupUtilsApi14
import com.fenledex.cheetah.MainActivity
import com.fenledex.cheetah.MainApplication
import com.fenledex.cheetah.entity.LineLoadResponseEntity
import com.fenledex.cheetah.entity.LineResponseEntity
import com.fenledex.cheetah.entity.LoginResponseEntity
import com.fenledex.cheetah.entity.MyShareResponseEntity
import com.fenledex.cheetah.entity.PayTypeEntity
import com.fenledex.cheetah.entity.PayTypeResponseEntity
import com.fenledex.cheetah.entity.PublicResponseEntity
import com.fenledex.cheetah.entity.ThirdPayResponseEntity
import com.fenledex.cheetah.sdk.shadowsocks.core.LocalVpnService
import com.fenledex.cheetah.sdk.strongswan.logic.VpnStateService
import com.fenledex.cheetah.util.SharedPreferencesHelper
import com.github.shadowsocks.Core
import com.google.gson.Gson
import com.huiguo.faster.R
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both listener interfaces so that either tunnel backend can push its state here. The
 * lateinit fields below are only valid after onCreate has run.
 */
class AlcedoService : Service(), LocalVpnService.onStatusChangedListener, VpnStateService.VpnStateListener {
    /**
     * Returned from every onBind; a client casts it to LocalBinder and calls the network methods
     * on the instance it gets back.
     */
    @JvmField
    val mBinder = LocalBinder()

    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    lateinit var context: Context
    /**
     * Backed by the preferences file "alcedo". Domain discovery and the login and bind methods
     * write keys such as server_domain, login_mode, access_key, user_id, user_name_new and
     * password into it.
     */
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    lateinit var notificationManager: NotificationManager
    /**
     * Stays null below API 26, where onCreate skips channel creation.
     */
    @JvmField
    var notificationChannel: NotificationChannel? = null

    /**
     * Taken around the writes to ikeStateService in mServiceConnection's callbacks.
     */
    @JvmField
    val mServiceLock = Any()

    /**
     * Holds one of the STATE_* constants from the companion. It is 0 until onCreate sets
     * STATE_DISCONNECTED, and afterwards it is written by stateChanged and onStatusChanged and
     * read by buildNotification.
     */
    @JvmField
    var connectStatus = 0

    /**
     * Schedules the keep-alive alarms used by onStartCommand and cancelled in exit.
     */
    lateinit var alarmManager: AlarmManager

    /**
     * The PendingIntent behind the most recent keep-alive alarm. Every site builds it with request
     * code 0, this service class and the same loop action, so all of them resolve to matching
     * PendingIntents, and cancel() removes the alarm whichever site set it. It is null until the
     * first alarm is scheduled.
     */
    @JvmField
    var loopSendSSConnectPend: PendingIntent? = null

    /**
     * Null until the bind that onCreate starts completes, and reset to null if the connection
     * drops. stateChanged dereferences it with !!, which holds because the listener is registered
     * only after this field has been assigned.
     */
    @JvmField
    var ikeStateService: VpnStateService? = null

    /**
     * JVM callers reach this property through app(), the name set by the annotation.
     */
    @get:JvmName("app")
    lateinit var application: MainApplication

    /**
     * A single thread, so keep-alive rounds run one after another and never overlap. This also
     * keeps the blocking ssLoop calls off the main thread that delivers onStartCommand.
     */
    @JvmField
    val executorService = Executors.newSingleThreadExecutor()

    /**
     * Wall-clock milliseconds of the last keep-alive round that actually sent a request. Alarms
     * arriving too soon after it are only rescheduled.
     */
    @JvmField
    var preSSCheckTime: Long = 0

    /**
     * Counts consecutive failed keep-alive rounds. A new start or a successful round resets it to
     * 0, and the loop stops once it passes 5.
     */
    @JvmField
    var ssTryTimes = 0

    /**
     * True while a keep-alive alarm is expected to be pending. exit() checks it before cancelling,
     * which keeps the !! on loopSendSSConnectPend from running while that field is still null.
     */
    @JvmField
    var isLoop = false

    override fun onCreate() {
        super.onCreate()
        // Starts as disconnected until one of the listeners reports otherwise.
        connectStatus = STATE_DISCONNECTED
        application = getApplication() as MainApplication
        context = applicationContext
        sharedPreferencesHelper = SharedPreferencesHelper(context, "alcedo")

        notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. buildNotification still sets the channel
        // id unconditionally, and NotificationCompat ignores it on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound; lights and badge are turned off
            // below.
            notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ONE_ID,
                NOTIFICATION_CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel!!.enableLights(false)
            notificationChannel!!.setShowBadge(false)
            notificationChannel!!.lockscreenVisibility =
                Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel!!)
        }
        alarmManager =
            getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The matching removal happens in both exit and onDestroy.
        LocalVpnService.addOnStatusChangedListener(this)
        val intent = Intent(this, VpnStateService::class.java)
        // Binding completes asynchronously. Until onServiceConnected runs, ikeStateService is null
        // and stateChanged cannot be called. BIND_AUTO_CREATE creates VpnStateService if it is not
        // already running.
        this.bindService(intent, mServiceConnection, BIND_AUTO_CREATE)
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * Drives the keep-alive loop by intent action. START schedules the first alarm ssLoopTime ms
     * ahead. Each LOOP delivery posts one round to executorService, and that round schedules the
     * next alarm or ends the loop. Intents with any other action, or a null intent, only reach the
     * super call.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (null != intent) {
            if (ACTION_SEND_SS_CONNECT_START == intent.action) {
                // elapsedRealtime keeps counting while the device sleeps, and
                // ELAPSED_REALTIME_WAKEUP wakes the device when the alarm is due. With the default
                // ssLoopTime of 20000, the first LOOP intent arrives about 20 s after START.
                val startTime = SystemClock.elapsedRealtime() + ssLoopTime
                val startIntent = Intent(this, AlcedoService::class.java)
                startIntent.action = ACTION_SEND_SS_CONNECT_LOOP
                loopSendSSConnectPend = PendingIntent.getService(this, 0, startIntent, 0)
                // setExact fires once, so every round has to schedule its own successor, as each
                // branch below does.
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, loopSendSSConnectPend!!)
                ssTryTimes = 0
                isLoop = true
            } else if (ACTION_SEND_SS_CONNECT_LOOP == intent.action) {
                // The round runs on the worker thread because ssLoop performs blocking network I/O
                // with up to 5 s connect and read timeouts.
                executorService.execute(object : Runnable {
                    override fun run() {
                        val curCheckTime = System.currentTimeMillis()
                        // Throttle: a round sends a request only if at least ssLoopTime minus 2000
                        // ms have passed since the last one. With 20000, a run 18500 ms after the
                        // previous one passes because 18500 + 2000 >= 20000, while a run after
                        // 17000 ms falls to the reschedule-only branch. The 2 s margin lets an
                        // alarm that arrives slightly early still count.
                        if (curCheckTime - preSSCheckTime + 2000 >= ssLoopTime) {
                            preSSCheckTime = curCheckTime
                            // One immediate second attempt is made when the first does not return
                            // the success code. A round therefore counts as failed only when both
                            // attempts fail.
                            var msg = ssLoop()
                            if (ALARM_SEND_SS_CONNECT_SUCCESS != msg.what) {
                                msg = ssLoop()
                            }
                            // Only server rejections put a "msg" entry in the bundle. For the
                            // other results, getData() returns an empty bundle and error is null,
                            // which is what the log line shows.
                            val error: String? = msg.data.getString("msg")
                            // Success reschedules the next round and clears the failure count.
                            if (ALARM_SEND_SS_CONNECT_SUCCESS == msg.what) {
                                Log.i(TAG, "loop send ss connect success")
                                val startTime = SystemClock.elapsedRealtime() + ssLoopTime
                                val startIntent = Intent(this@AlcedoService, AlcedoService::class.java)
                                startIntent.action = ACTION_SEND_SS_CONNECT_LOOP
                                loopSendSSConnectPend =
                                    PendingIntent.getService(this@AlcedoService, 0, startIntent, 0)
                                alarmManager.setExact(
                                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                    startTime,
                                    loopSendSSConnectPend!!
                                )
                                ssTryTimes = 0
                                isLoop = true
                            } else if (++ssTryTimes > 5) {
                                Log.i(TAG, "loop send ss connect fail, code:${msg.what},error:$error")
                                // Stopping through Core.stopService triggers a LocalVpnService
                                // status change, which then moves connectStatus and the
                                // notification to disconnected.
                                alarmManager.cancel(loopSendSSConnectPend!!)
                                Core.stopService()
                                isLoop = false
                            } else {
                                Log.i(TAG, "loop send ss connect fail, tryTimes:$ssTryTimes")
                                val startTime = SystemClock.elapsedRealtime() + ssLoopTime
                                val startIntent = Intent(this@AlcedoService, AlcedoService::class.java)
                                startIntent.action = ACTION_SEND_SS_CONNECT_LOOP
                                loopSendSSConnectPend =
                                    PendingIntent.getService(this@AlcedoService, 0, startIntent, 0)
                                alarmManager.setExact(
                                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                    startTime,
                                    loopSendSSConnectPend!!
                                )
                                isLoop = true
                            }
                        } else {
                            val startTime = SystemClock.elapsedRealtime() + ssLoopTime
                            val startIntent = Intent(this@AlcedoService, AlcedoService::class.java)
                            startIntent.action = ACTION_SEND_SS_CONNECT_LOOP
                            loopSendSSConnectPend =
                                PendingIntent.getService(this@AlcedoService, 0, startIntent, 0)
                            alarmManager.setExact(
                                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                startTime,
                                loopSendSSConnectPend!!
                            )
                            isLoop = true
                        }
                    }
                })
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Gives clients in the same process direct access to this service object through the binder
     * from onBind.
     */
    inner class LocalBinder : Binder() {
        val service: AlcedoService
            get() = this@AlcedoService
    }

    /**
     * VpnStateService callback. Any error state maps to disconnected regardless of the reported
     * state; otherwise the IKE state maps one-to-one onto the STATE_* constants. The notification
     * is then rebuilt from the new value.
     */
    override fun stateChanged() {
        val state = ikeStateService!!.state
        if (ikeStateService!!.errorState != VpnStateService.ErrorState.NO_ERROR) {
            connectStatus = STATE_DISCONNECTED
        } else {
            // The when has no else branch, so a state not listed here leaves connectStatus as it
            // was.
            when (state) {
                VpnStateService.State.DISABLED -> {
                    connectStatus = STATE_DISCONNECTED
                }
                VpnStateService.State.CONNECTING -> {
                    connectStatus = STATE_CONNECTING
                }
                VpnStateService.State.CONNECTED -> {
                    connectStatus = STATE_CONNECTED
                }
                VpnStateService.State.DISCONNECTING -> {
                    connectStatus = STATE_DISCONNECTING
                }
            }
        }
        // Using ONGOING_NOTIFICATION_ID replaces the notification already shown instead of adding
        // another. Passing false builds the full version with its buttons.
        notificationManager.notify(ONGOING_NOTIFICATION_ID, buildNotification(false))
    }

    /**
     * Monitors the VpnService state.
     */
    @JvmField
    val mServiceConnection = object : ServiceConnection {
        // The listener is registered only after ikeStateService has been assigned under the lock.
        // From then on, VpnStateService calls stateChanged on this service.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            synchronized(mServiceLock) {
                ikeStateService = (service as VpnStateService.LocalBinder).service
            }
            ikeStateService!!.registerListener(this@AlcedoService)
        }

        // Setting the field to null makes exit and onDestroy skip both unregisterListener and
        // unbindService for this connection.
        override fun onServiceDisconnected(name: ComponentName) {
            synchronized(mServiceLock) {
                ikeStateService = null
            }
        }
    }

    /**
     * Full shutdown in a fixed order: stop the shadowsocks core, cancel any pending keep-alive
     * alarm, detach both listeners, unbind from VpnStateService, then stop the service. exit()
     * leaves ikeStateService non-null after unbinding, so onDestroy will try the unbind again.
     */
    fun exit() {
        Core.stopService()
        if (isLoop) {
            alarmManager.cancel(loopSendSSConnectPend!!)
            isLoop = false
        }
        LocalVpnService.removeOnStatusChangedListener(this)
        if (null != ikeStateService) {
            ikeStateService!!.unregisterListener(this@AlcedoService)
            unbindService(mServiceConnection)
        }
        // stopSelf ends the started state only. The service is destroyed once no client remains
        // bound.
        stopSelf()
    }

    /**
     * Detaches again in case the service is destroyed without exit(). After exit(), this second
     * unbindService targets a connection that is no longer registered, and the platform throws
     * IllegalArgumentException for that; the catch absorbs it.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The keep-alive's worker thread ends with the service.
        executorService.shutdown()
        LocalVpnService.removeOnStatusChangedListener(this)
        if (null != ikeStateService) {
            ikeStateService!!.unregisterListener(this@AlcedoService)
            try {
                unbindService(mServiceConnection)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * LocalVpnService callback. This backend reports only running or not running, so it never
     * yields the connecting or disconnecting states, and the status text is not used.
     */
    override fun onStatusChanged(status: String?, isRunning: Boolean) {
        if (isRunning) {
            connectStatus = STATE_CONNECTED
        } else {
            connectStatus = STATE_DISCONNECTED
        }
        notificationManager.notify(ONGOING_NOTIFICATION_ID, buildNotification(false))
    }

    override fun onLogReceived(logString: String?) {

    }

    /**
     * Builds the ongoing notification from connectStatus. visibility=true builds the reduced
     * public version used on the lock screen; false builds the full version, which has the state
     * action button, an exit button, the status text and the public version attached. The
     * recursion goes one level deep, because the true call skips the block that recurses.
     */
    fun buildNotification(visibility: Boolean): Notification {
        // The channel id passed here is null and is set on the next lines but one.
        val builder = NotificationCompat.Builder(this, null as String?)
        builder.setSmallIcon(R.mipmap.logo)
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE)
        builder.setChannelId(NOTIFICATION_CHANNEL_ONE_ID)
        builder.setVisibility(if (visibility) NotificationCompat.VISIBILITY_PUBLIC else NotificationCompat.VISIBILITY_PRIVATE)
        // The title is the selected line's name, or the app name when no line is selected. The
        // status string goes into the content text further down.
        val lineEntity = application.currentLineEntity
        if (null != lineEntity) {
            builder.setContentTitle(lineEntity.name)
        } else {
            builder.setContentTitle(getString(R.string.app_name))
        }

        // These defaults hold for connectStatus values outside the four states, for example 0,
        // which leaves the title as the app name and no action.
        var allowDisconnect = false
        var title = getString(R.string.app_name)
        var actionMessage = getString(R.string.app_name)
        var action: PendingIntent? = null
        // Example: STATE_CONNECTED gives the title status_connected, a running chronometer and a
        // disconnect button that opens MainActivity with ACTION_DISCONNECT.
        when (connectStatus) {
            STATE_CONNECTING -> {
                title = getString(R.string.status_connecting)
            }
            STATE_CONNECTED -> {
                allowDisconnect = true
                title = getString(R.string.status_connected)
                // The chronometer counts from the notification's time, which this builder leaves
                // at the moment the builder was created.
                builder.setUsesChronometer(true)
                val disconnectVPN = Intent(applicationContext, MainActivity::class.java)
                disconnectVPN.action = ACTION_DISCONNECT
                // All PendingIntents in this method use request code 0 and MainActivity but differ
                // in action, so they remain separate intents.
                action = PendingIntent.getActivity(applicationContext, 0, disconnectVPN, PendingIntent.FLAG_UPDATE_CURRENT)
                actionMessage = getString(R.string.action_disconnect)
            }
            // Connecting and disconnecting set only the title, and allowDisconnect stays false, so
            // no state button is added for them.
            STATE_DISCONNECTING -> {
                title = getString(R.string.status_disconnecting)
            }
            // allowDisconnect is also true here, so the disconnected state shows a button as well;
            // its label and intent are the connect ones.
            STATE_DISCONNECTED -> {
                title = getString(R.string.status_disconnected)
                val connectVPN = Intent(applicationContext, MainActivity::class.java)
                connectVPN.action = ACTION_CONNECT
                action = PendingIntent.getActivity(applicationContext, 0, connectVPN, PendingIntent.FLAG_UPDATE_CURRENT)
                actionMessage = getString(R.string.action_connect)
                allowDisconnect = true
            }
        }
        // Buttons and content text are added only to the full version. The public version carries
        // just the title, icon and content intent.
        if (!visibility) {
            if (allowDisconnect) {
                builder.addAction(R.mipmap.ic_notification, actionMessage, action)
            }
            val exit = Intent(applicationContext, MainActivity::class.java)
            exit.action = ACTION_EXIT
            action = PendingIntent.getActivity(applicationContext, 0, exit, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.addAction(R.mipmap.ic_close, getString(R.string.exit_app), action)
            builder.setContentText(title)
            builder.setPublicVersion(buildNotification(true))
        }
        // Tapping the notification body opens MainActivity with no action, which keeps this intent
        // separate from the button intents.
        val mainActivity = Intent(applicationContext, MainActivity::class.java)
        val pendingMainActivity = PendingIntent.getActivity(applicationContext, 0,
            mainActivity, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(pendingMainActivity)
        return builder.build()
    }

    /**
     * Probes application.serverDomainList in order and adopts the first domain whose other_config
     * request returns an HTTP 2xx status, setting it on the application and persisting it under
     * server_domain. Return codes: 1 no usable network, 2 a domain was found, 3 none answered.
     * Every method that checks for an empty serverDomain calls this first and returns its Message
     * unless what is 2.
     */
    fun getAvailableServerDomain(): Message {
        val msg = Message()
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if (null == networkInfo || !networkInfo.isAvailable) {
            msg.what = 1
            return msg
        }
        // An empty list skips the loop and returns 3.
        val serverDomainList = application.serverDomainList
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        // The app's version name is the only form field sent with the probe.
        val verName = ViewGroupUtilsApi14.getVersionName(context)
        for (serverDomain in serverDomainList) {
            // The query string selects the endpoint through t= and passes the current app
            // language.
            val url = serverDomain + "?p=hgr&c=1&t=other_config&lang=" + application.currentAppLanguage
            // The names and values lists are paired by index and read together by the loop below,
            // so entries must always be added to both lists in the same order.
            val paramMap = ArrayList<String>()
            val valueMap = ArrayList<String>()
            paramMap.add("ver")
            valueMap.add(verName)

            val formBody = FormBody.Builder()
            for (i in 0 until paramMap.size) {
                formBody.add(paramMap[i], valueMap[i])
            }
            val request = Request.Builder()
                .url(url)
                .post(formBody.build())
                .build()
            val call = okHttpClient.newCall(request)
            var response: Response? = null
            var isSuccess = false
            try {
                response = call.execute()
                // Only the HTTP status decides success here; the body is neither decrypted nor
                // parsed.
                if (response.isSuccessful) {
                    application.serverDomain = serverDomain
                    sharedPreferencesHelper.put("server_domain", serverDomain)
                    isSuccess = true
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // An IOException moves on to the next domain. The value set here is replaced by 2
                // or 3 before the method returns.
                msg.what = 87
            } finally {
                // The finally block closes the response whether the call succeeded, failed or
                // threw, which releases the connection.
                response?.close()
            }
            if (isSuccess) {
                msg.what = 2
                return msg
            }
        }
        msg.what = 3
        return msg
    }

    /**
     * Fetches load values for the lines under tagId and copies them onto matching entries of
     * application.lineEntityList, which getLineList fills. Codes: 60 success, 61 server code other
     * than 1, 62 decrypted body not valid JSON, 63 HTTP error or I/O failure. serverDomain is used
     * as it is, without discovery.
     */
    fun getLineLoad(tagId: Int): Message {
        val msg = Message()
        val url = application.serverDomain + "?p=hgr&c=1&t=node_fuzai&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("tagid")
        valueMap.add(tagId.toString())

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                // string() reads the whole body into memory and can be called only once per
                // response.
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    // Building a JSONObject first checks the decrypted text and throws
                    // JSONException, which maps to 62, before Gson parses the re-serialized text
                    // into the entity.
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<LineLoadResponseEntity>(data, LineLoadResponseEntity::class.java)
                    // A code of 1 in the body marks success, as it does for every decrypted
                    // response in this class.
                    if (1 == responseEntity.code) {
                        val lineLoadEntityList = responseEntity.lineLoadEntityList
                        if (null != lineLoadEntityList) {
                            for (loadEntity in lineLoadEntityList) {
                                for (lineEntity in application.lineEntityList.orEmpty()) {
                                    if (lineEntity.id == loadEntity.id) {
                                        lineEntity.load = loadEntity.load
                                        break
                                    }
                                }
                            }
                        }
                        msg.what = 60
                    } else {
                        msg.what = 61
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 62
                }
            } else {
                msg.what = 63
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 63
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Device-based registration or login. Discovery runs first if needed, and its Message is
     * returned unless what is 2, so a caller can also receive 1 or 3. Codes: 6 logged in, 7
     * rejected with msg, 88 account locked with msg, 5 unparseable body, 4 HTTP or I/O failure.
     */
    fun autoRegister(relogin: Int): Message{
        var msg = Message()
        if (TextUtils.isEmpty(application.serverDomain)) {
            msg = getAvailableServerDomain()
            if (2 != msg.what) {
                return msg
            }
        }
        // A null device ID is sent as an empty string, and authCode is computed over that same
        // value.
        val deviceID = application.getDeviceID() ?: ""
        // ViewGroupUtilsApi14.md5 is applied to the device ID placed between two fixed strings, so
        // authcode depends on the device ID alone.
        val authCode = ViewGroupUtilsApi14.md5("hgr" + deviceID + "rgh")

        val url = application.serverDomain + "?p=hgr&c=1&t=user_reg_auto&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()

        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("devid")
        valueMap.add(deviceID)
        paramMap.add("relogin")
        valueMap.add(relogin.toString())
        paramMap.add("yqm")
        // A null invitation code is sent as an empty string.
        valueMap.add(application.getInvitationCode() ?: "")
        paramMap.add("authcode")
        valueMap.add(authCode)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<LoginResponseEntity>(data, LoginResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        application.userEntity = responseEntity.userEntity
                        // Preferences are written only when the response carried a user object;
                        // isLogin is set to true either way. login_mode "device" records which
                        // login path produced the stored access key.
                        if (null != application.userEntity) {
                            sharedPreferencesHelper.put("login_mode", "device")
                            sharedPreferencesHelper.put("access_key", responseEntity.userEntity.accessKey)
                            sharedPreferencesHelper.put("user_id", responseEntity.userEntity.userID)
                        }
                        application.isLogin = true
                        msg.what = 6
                    } else {
                        msg.what = 7
                        // A locked account overrides 7 with 88. The server message is attached in
                        // both cases.
                        if (1 == responseEntity.isLocked) {
                            msg.what = 88
                        }
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 5
                }
            } else {
                msg.what = 4
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 4
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Downloads the line list and replaces application.lineEntityList and tagEntityList when the
     * server returns lineData. Codes: 12 success, 13 rejected with msg, 14 unparseable, 15 HTTP or
     * I/O failure. userEntity!! means it throws NullPointerException if no user is logged in.
     */
    fun getLineList(): Message {
        val msg = Message()
        val url = application.serverDomain + "?p=hgr&c=1&t=node_list&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("AccessKey")
        valueMap.add(application.userEntity!!.accessKey)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<LineResponseEntity>(data, LineResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        val lineDataEntity = responseEntity.lineData
                        if (null != lineDataEntity) {
                            application.lineEntityList = lineDataEntity.lineEntityList
                            application.tagEntityList = lineDataEntity.tagEntityList
                        }
                        msg.what = 12
                    } else {
                        msg.what = 13
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 14
                }
            } else {
                msg.what = 15
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 15
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Same request shape and the same codes 12 to 15 as getLineList, but it stores the whole
     * lineData in privateLineDataEntity. A rejection here carries no msg bundle. Because the codes
     * are shared, a handler cannot tell from what alone which of the two calls answered.
     */
    fun getLineAloneList(): Message {
        val msg = Message()
        val url = application.serverDomain + "?p=hgr&c=1&t=nodeAlone_list&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("AccessKey")
        valueMap.add(application.userEntity!!.accessKey)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<LineResponseEntity>(data, LineResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        val lineDataEntity = responseEntity.lineData
                        if (null != lineDataEntity) {
                            application.privateLineDataEntity = lineDataEntity
                        }
                        msg.what = 12
                    } else {
                        msg.what = 13
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 14
                }
            } else {
                msg.what = 15
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 15
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Sends one keep-alive request for the current shadowsocks session. It returns 34 without any
     * network call when there is no user, the access key is empty or currentSSOnlineID is 0.
     * Codes: 36 success, 37 rejected with msg, 35 unparseable, 34 HTTP or I/O failure. Since 34
     * covers both the missing preconditions and network failures, the keep-alive loop counts both
     * as failed attempts.
     */
    fun ssLoop(): Message {
        val msg = Message()
        val userEntity = application.userEntity
        if (null == userEntity) {
            msg.what = 34
            return msg
        }
        if (TextUtils.isEmpty(userEntity.accessKey)) {
            msg.what = 34
            return msg
        }
        if (0 == application.currentSSOnlineID) {
            msg.what = 34
            return msg
        }

        val url = application.serverDomain + "?p=hgr&c=1&t=ss_fastonline&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        // These timeouts are shorter than OkHttp's 10 s defaults, which keeps a keep-alive round
        // bounded: two attempts, each waiting at most about 5 s to connect and 5 s to read.
        okHttpClientBuilder.connectTimeout(5, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(5, TimeUnit.SECONDS)
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("AccessKey")
        valueMap.add(application.userEntity!!.accessKey)
        paramMap.add("onlineid")
        valueMap.add(application.currentSSOnlineID.toString())
        paramMap.add("nodetype")
        // nodetype is "1" when the current line has an endtime above 0, and "0" otherwise.
        // currentLineEntity!! requires a selected line, and this is checked only after the 34
        // early returns.
        valueMap.add(if (application.currentLineEntity!!.endtime > 0L) "1" else "0")

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 36
                    } else {
                        msg.what = 37
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 35
                }
            } else {
                msg.what = 34
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 34
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Account login with a user name and password. Discovery runs first if needed. Codes: 10
     * logged in, 11 rejected with msg, 88 locked with msg, 9 unparseable, 8 HTTP or I/O failure.
     */
    fun userLogin(acc: String, pwd: String, relogin: Int): Message {
        var msg = Message()
        if (TextUtils.isEmpty(application.serverDomain)) {
            msg = getAvailableServerDomain()
            if (2 != msg.what) {
                return msg
            }
        }

        val url = application.serverDomain + "?p=hgr&c=1&t=user_login&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("username")
        valueMap.add(acc)
        paramMap.add("password")
        valueMap.add(pwd)
        paramMap.add("relogin")
        valueMap.add(relogin.toString())

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<LoginResponseEntity>(data, LoginResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        // On success it persists login_mode "user", the access key, the user id,
                        // the email under user_name_new and the encrypted loginPassword taken from
                        // the returned user, not from the pwd argument.
                        application.userEntity = responseEntity.userEntity
                        if (null != application.userEntity) {
                            sharedPreferencesHelper.put("login_mode", "user")
                            sharedPreferencesHelper.put("access_key", application.userEntity!!.accessKey)
                            sharedPreferencesHelper.put("user_id", application.userEntity!!.userID)
                            sharedPreferencesHelper.put("user_name_new", application.userEntity!!.email)
                            sharedPreferencesHelper.put("password", ViewGroupUtilsApi14.encrypt(application.userEntity!!.loginPassword))
                        }
                        application.isLogin = true
                        msg.what = 10
                    } else {
                        msg.what = 11
                        if (1 == responseEntity.isLocked) {
                            msg.what = 88
                        }
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 9
                }
            } else {
                msg.what = 8
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 8
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Requests an email registration code. On success, the data field of the response is kept in
     * mailRegisterCodeResponseData, which mailRegisterSubmit sends back as authcode, so this call
     * must come first. Codes: 152 sent, 153 rejected with msg, 154 unparseable, 155 HTTP or I/O
     * failure.
     */
    fun mailRegisterGetCode(mail: String): Message {
        var msg = Message()
        if (TextUtils.isEmpty(application.serverDomain)) {
            msg = getAvailableServerDomain()
            if (2 != msg.what) {
                return msg
            }
        }

        val url = application.serverDomain + "?p=hgr&c=1&t=user_reg_email_send&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("email")
        valueMap.add(mail)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 152
                        application.mailRegisterCodeResponseData = responseEntity.data
                    } else {
                        msg.what = 153
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 154
                }
            } else {
                msg.what = 155
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 155
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Submits an email registration with the code the user received, the authcode saved by
     * mailRegisterGetCode, a password and an invitation code. Codes: 156 success with msg, 157
     * rejected with msg, 158 unparseable, 159 HTTP or I/O failure. It neither logs in nor stores
     * anything locally.
     */
    fun mailRegisterSubmit(mail: String, code: String, pwd: String, invitationCode: String): Message {
        var msg = Message()
        if (TextUtils.isEmpty(application.serverDomain)) {
            msg = getAvailableServerDomain()
            if (2 != msg.what) {
                return msg
            }
        }

        val url = application.serverDomain + "?p=hgr&c=1&t=user_reg_email_submit&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("email")
        valueMap.add(mail)
        paramMap.add("verify")
        valueMap.add(code)
        paramMap.add("authcode")
        valueMap.add(application.mailRegisterCodeResponseData)
        paramMap.add("pwd")
        valueMap.add(pwd)
        paramMap.add("yqm")
        valueMap.add(invitationCode)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 156
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    } else {
                        msg.what = 157
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 158
                }
            } else {
                msg.what = 159
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 159
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Requests an email code for a password reset and keeps the response data in
     * mailResetPasswordCodeResponseData for mailResetPasswordSubmit. Codes: 144 sent, 145 rejected
     * with msg, 146 unparseable, 147 HTTP or I/O failure.
     */
    fun mailResetPasswordGetCode(mail: String): Message {
        var msg = Message()
        if (TextUtils.isEmpty(application.serverDomain)) {
            msg = getAvailableServerDomain()
            if (2 != msg.what) {
                return msg
            }
        }

        val url = application.serverDomain + "?p=hgr&c=1&t=user_resetpwd_email_send&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("email")
        valueMap.add(mail)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 144
                        application.mailResetPasswordCodeResponseData = responseEntity.data
                    } else {
                        msg.what = 145
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 146
                }
            } else {
                msg.what = 147
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 147
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Submits the email reset, sending the new password as newpwd along with the saved authcode.
     * Codes: 148 success with msg, 149 rejected with msg, 150 unparseable, 151 HTTP or I/O
     * failure. Stored credentials are left unchanged.
     */
    fun mailResetPasswordSubmit(mail: String, code: String, pwd: String): Message {
        var msg = Message()
        if (TextUtils.isEmpty(application.serverDomain)) {
            msg = getAvailableServerDomain()
            if (2 != msg.what) {
                return msg
            }
        }

        val url = application.serverDomain + "?p=hgr&c=1&t=user_resetpwd_email_sumbit&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("email")
        valueMap.add(mail)
        paramMap.add("verify")
        valueMap.add(code)
        paramMap.add("authcode")
        valueMap.add(application.mailResetPasswordCodeResponseData)
        paramMap.add("newpwd")
        valueMap.add(pwd)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 148
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle

                    } else {
                        msg.what = 149
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 150
                }
            } else {
                msg.what = 151
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 151
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Requests a phone registration code and keeps the response data in
     * mobileRegisterCodeResponseData for mobileRegisterSubmit. Codes: 160 sent, 161 rejected with
     * msg, 162 unparseable, 163 HTTP or I/O failure.
     */
    fun mobileRegisterGetCode(mobile: String): Message {
        var msg = Message()
        if (TextUtils.isEmpty(application.serverDomain)) {
            msg = getAvailableServerDomain()
            if (2 != msg.what) {
                return msg
            }
        }

        val url = application.serverDomain + "?p=hgr&c=1&t=user_reg_mobile_send&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("phone")
        valueMap.add(mobile)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 160
                        application.mobileRegisterCodeResponseData = responseEntity.data
                    } else {
                        msg.what = 161
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 162
                }
            } else {
                msg.what = 163
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 163
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Submits the phone registration with the saved authcode. Codes: 164 success with msg, 165
     * rejected with msg, 166 unparseable, 167 HTTP or I/O failure. Nothing is stored locally.
     */
    fun mobileRegisterSubmit(mobile: String, code: String, pwd: String, invitationCode: String): Message {
        var msg = Message()
        if (TextUtils.isEmpty(application.serverDomain)) {
            msg = getAvailableServerDomain()
            if (2 != msg.what) {
                return msg
            }
        }

        val url = application.serverDomain + "?p=hgr&c=1&t=user_reg_mobile_submit&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("phone")
        valueMap.add(mobile)
        paramMap.add("verify")
        valueMap.add(code)
        paramMap.add("authcode")
        valueMap.add(application.mobileRegisterCodeResponseData)
        paramMap.add("pwd")
        valueMap.add(pwd)
        paramMap.add("yqm")
        valueMap.add(invitationCode)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 164
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    } else {
                        msg.what = 165
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 166
                }
            } else {
                msg.what = 167
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 167
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Requests a phone code for a password reset and keeps the response data in
     * mobileResetPasswordCodeResponseData for mobileResetPasswordSubmit. Codes: 136 sent, 137
     * rejected with msg, 138 unparseable, 139 HTTP or I/O failure.
     */
    fun mobileResetPasswordGetCode(mobile: String): Message {
        var msg = Message()
        if (TextUtils.isEmpty(application.serverDomain)) {
            msg = getAvailableServerDomain()
            if (2 != msg.what) {
                return msg
            }
        }

        val url = application.serverDomain + "?p=hgr&c=1&t=user_resetpwd_mobile_send&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("phone")
        valueMap.add(mobile)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 136
                        application.mobileResetPasswordCodeResponseData = responseEntity.data
                    } else {
                        msg.what = 137
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 138
                }
            } else {
                msg.what = 139
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 139
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Submits the phone reset with the saved authcode and the new password as newpwd. Codes: 140
     * success with msg, 141 rejected with msg, 142 unparseable, 143 HTTP or I/O failure.
     */
    fun mobileResetPasswordSubmit(mobile: String, code: String, pwd: String): Message {
        var msg = Message()
        if (TextUtils.isEmpty(application.serverDomain)) {
            msg = getAvailableServerDomain()
            if (2 != msg.what) {
                return msg
            }
        }

        val url = application.serverDomain + "?p=hgr&c=1&t=user_resetpwd_mobile_sumbit&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("phone")
        valueMap.add(mobile)
        paramMap.add("verify")
        valueMap.add(code)
        paramMap.add("authcode")
        valueMap.add(application.mobileResetPasswordCodeResponseData)
        paramMap.add("newpwd")
        valueMap.add(pwd)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 140
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle

                    } else {
                        msg.what = 141
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 142
                }
            } else {
                msg.what = 143
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 143
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Requests a code to bind an email to the logged-in account. There is no discovery step, so
     * serverDomain and userEntity must already be set. The response data goes into
     * bindMailCodeResponseData for bindEmailSubmit. Codes: 120 sent, 121 rejected with msg, 122
     * unparseable, 123 HTTP or I/O failure.
     */
    fun bindMailGetCode(mail: String): Message {
        val msg = Message()
        val url = application.serverDomain + "?p=hgr&c=1&t=user_bd_email_send&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("AccessKey")
        valueMap.add(application.userEntity!!.accessKey)
        paramMap.add("email")
        valueMap.add(mail)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 120
                        application.bindMailCodeResponseData = responseEntity.data
                    } else {
                        msg.what = 121
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 122
                }
            } else {
                msg.what = 123
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 123
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Binds the email to the account. Codes: 124 success with msg, 125 rejected with msg, 126
     * unparseable, 127 HTTP or I/O failure. Only on success is the local copy updated, so
     * preferences and userEntity follow the server.
     */
    fun bindEmailSubmit(mail: String, code: String, pwd: String): Message {
        val msg = Message()
        val url = application.serverDomain + "?p=hgr&c=1&t=user_bd_email_submit&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("AccessKey")
        valueMap.add(application.userEntity!!.accessKey)
        paramMap.add("email")
        valueMap.add(mail)
        paramMap.add("verify")
        valueMap.add(code)
        paramMap.add("authcode")
        valueMap.add(application.bindMailCodeResponseData)
        paramMap.add("pwd")
        valueMap.add(pwd)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 124
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                        // A new password is stored only when pwd is non-empty. The email is always
                        // written under user_name_new, the same key that userLogin and
                        // bindMobileSubmit use, so the most recent write wins.
                        if (!TextUtils.isEmpty(pwd)) {
                            sharedPreferencesHelper.put("password", ViewGroupUtilsApi14.encrypt(pwd))
                            application.userEntity!!.loginPassword = pwd
                        }
                        sharedPreferencesHelper.put("user_name_new", mail)
                        application.userEntity!!.email = mail
                    } else {
                        msg.what = 125
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 126
                }
            } else {
                msg.what = 127
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 127
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Requests a code to bind a phone number and keeps the response data in
     * bindMobileCodeResponseData for bindMobileSubmit. Codes: 128 sent, 129 rejected with msg, 130
     * unparseable, 131 HTTP or I/O failure.
     */
    fun bindMobileGetCode(mobile: String): Message {
        val msg = Message()
        val url = application.serverDomain + "?p=hgr&c=1&t=user_bd_mobile_send&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("AccessKey")
        valueMap.add(application.userEntity!!.accessKey)
        paramMap.add("phone")
        valueMap.add(mobile)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 128
                        application.bindMobileCodeResponseData = responseEntity.data
                    } else {
                        msg.what = 129
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 130
                }
            } else {
                msg.what = 131
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 131
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Binds the phone number. Codes: 132 success with msg, 133 rejected with msg, 134 unparseable,
     * 135 HTTP or I/O failure. On success it writes the password only if pwd is non-empty, and it
     * puts the number under user_name_new and on userEntity.mobile.
     */
    fun bindMobileSubmit(mobile: String, code: String, pwd: String): Message {
        val msg = Message()
        val url = application.serverDomain + "?p=hgr&c=1&t=user_bd_mobile_submit&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("AccessKey")
        valueMap.add(application.userEntity!!.accessKey)
        paramMap.add("phone")
        valueMap.add(mobile)
        paramMap.add("verify")
        valueMap.add(code)
        paramMap.add("authcode")
        valueMap.add(application.bindMobileCodeResponseData)
        paramMap.add("pwd")
        valueMap.add(pwd)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 132
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                        if (!TextUtils.isEmpty(pwd)) {
                            sharedPreferencesHelper.put("password", ViewGroupUtilsApi14.encrypt(pwd))
                            application.userEntity!!.loginPassword = pwd
                        }
                        sharedPreferencesHelper.put("user_name_new", mobile)
                        application.userEntity!!.mobile = mobile

                    } else {
                        msg.what = 133
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 134
                }
            } else {
                msg.what = 135
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 135
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * The only request here sent as a GET, with no form fields and no access key. Codes: 109
     * success, 110 rejected with msg, 111 unparseable, 112 HTTP or I/O failure.
     */
    fun getPayType(): Message {
        val msg = Message()
        val url = application.serverDomain + "?p=hgr&c=1&t=buy_paytypes&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()

        val request = Request.Builder()
            .url(url)
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PayTypeResponseEntity>(data, PayTypeResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        // Marks the first pay type as selected and clears the rest, so the list
                        // arrives with a default choice. Example: three entries become [true,
                        // false, false]; an empty list stays empty.
                        for (i in 0 until responseEntity.payTypeEntityList.size) {
                            val payType = responseEntity.payTypeEntityList[i]
                            if (i == 0) {
                                payType.isChecked = true
                            } else {
                                payType.isChecked = false
                            }
                        }
                        application.payTypeEntityList = responseEntity.payTypeEntityList
                        msg.what = 109
                    } else {
                        msg.what = 110
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 111
                }
            } else {
                msg.what = 112
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 112
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Starts a payment for application.orderEntity through the chosen pay type's own payUrl
     * instead of serverDomain. A null entity or an empty URL returns 106 with the pay_fail string
     * and sends nothing. Codes: 105 success with thirdPayEntity stored, 106 rejected with msg, 107
     * unparseable, 108 HTTP or I/O failure. orderEntity!! requires an order to exist.
     */
    fun choosePay(payTypeEntity: PayTypeEntity?): Message {
        val msg = Message()
        if (null == payTypeEntity) {
            msg.what = 106
            val bundle = Bundle()
            bundle.putString("msg", getString(R.string.pay_fail))
            msg.data = bundle
            return msg
        }
        if (TextUtils.isEmpty(payTypeEntity.payUrl)) {
            msg.what = 106
            val bundle = Bundle()
            bundle.putString("msg", getString(R.string.pay_fail))
            msg.data = bundle
            return msg
        }
        val url = payTypeEntity.payUrl
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("orderid")
        valueMap.add(application.orderEntity!!.orderID)
        paramMap.add("paytype")
        valueMap.add(payTypeEntity.payType.toString())

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                // the payment endpoint answers in plain JSON
                val result = response.body!!.string()
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<ThirdPayResponseEntity>(data, ThirdPayResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        application.thirdPayEntity = responseEntity.thirdPayEntity
                        msg.what = 105
                    } else {
                        msg.what = 106
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 107
                }
            } else {
                msg.what = 108
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 108
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Loads the user's share data into application.shareDataEntity. Codes: 168 success, 169
     * rejected with msg, 170 unparseable, 171 HTTP or I/O failure.
     */
    fun getMyShare(): Message {
        val msg = Message()
        val url = application.serverDomain + "?p=hgr&c=1&t=user_mytgs&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("AccessKey")
        valueMap.add(application.userEntity!!.accessKey)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<MyShareResponseEntity>(data, MyShareResponseEntity::class.java)
                    if (1 == responseEntity.code) {
                        msg.what = 168
                        application.shareDataEntity = responseEntity.shareData
                    } else {
                        msg.what = 169
                        val bundle = Bundle()
                        bundle.putString("msg", responseEntity.msg)
                        msg.data = bundle
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 170
                }
            } else {
                msg.what = 171
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 171
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Checks an order's status.
     */
    fun queryOrderStatus(orderID: String): Message {
        val msg = Message()
        val url = application.serverDomain + "?p=hgr&c=1&t=buy_order_status&lang=" + application.currentAppLanguage
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()
        val paramMap = ArrayList<String>()
        val valueMap = ArrayList<String>()
        paramMap.add("AccessKey")
        valueMap.add(application.userEntity!!.accessKey)
        paramMap.add("orderid")
        valueMap.add(orderID)

        val formBody = FormBody.Builder()
        for (i in 0 until paramMap.size) {
            formBody.add(paramMap[i], valueMap[i])
        }
        val request = Request.Builder()
            .url(url)
            .post(formBody.build())
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val result = ViewGroupUtilsApi14.decrypt(encryptedResult)
                try {
                    val jsonObj = JSONObject(result)
                    val data = jsonObj.toString()
                    val responseEntity =
                        Gson().fromJson<PublicResponseEntity>(data, PublicResponseEntity::class.java)
                    // Body code 1 gives 117, while codes 0 and 2 both give 118 with the server
                    // msg. Any other code matches no branch and leaves what at 0, the Message
                    // default. For example, a code of 3 returns 0 with an empty bundle. 119 covers
                    // unparseable bodies as well as HTTP and I/O failures.
                    when (responseEntity.code) {
                        1 -> msg.what = 117
                        0 -> {
                            msg.what = 118
                            val bundle = Bundle()
                            bundle.putString("msg", responseEntity.msg)
                            msg.data = bundle
                        }
                        2 -> {
                            msg.what = 118
                            val bundle = Bundle()
                            bundle.putString("msg", responseEntity.msg)
                            msg.data = bundle
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    msg.what = 119
                }
            } else {
                msg.what = 119
            }
        } catch (e: IOException) {
            e.printStackTrace()
            msg.what = 119
        } finally {
            response?.close()
        }
        return msg
    }

    /**
     * Uploads a crash report as the raw request body. It returns true only when the HTTP status is
     * 2xx and the decrypted body has code 1; I/O and JSON failures return false. The URL is logged
     * at error level on every call.
     */
    fun crashUpload(crash: String): Boolean {
        val url = application.serverDomain + "?p=hgr&c=1&t=other_log&lang=" + application.currentAppLanguage
        Log.e(TAG, url)
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor())
        val okHttpClient = okHttpClientBuilder.build()

        // When the media type has no charset, OkHttp encodes the string as UTF-8.
        val request = Request.Builder()
            .url(url)
            .post(crash.toRequestBody("text/plain".toMediaTypeOrNull()))
            .build()
        val call = okHttpClient.newCall(request)

        var response: Response? = null
        var result = false
        try {
            response = call.execute()
            if (response.isSuccessful) {
                val encryptedResult = response.body!!.string()
                val res = ViewGroupUtilsApi14.decrypt(encryptedResult)
                val jsonObj = JSONObject(res)
                val data = jsonObj.toString()
                val responseEntity = Gson().fromJson(data, PublicResponseEntity::class.java)
                if (1 == responseEntity.code) {
                    result = true
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            response?.close()
        }
        return result
    }

    /**
     * A new Message for a caller's result; what starts at 0.
     */
    fun obtainMessage(): Message {
        return Message()
    }

    /**
     * Same as obtainMessage: a new Message on every call.
     */
    fun obtainMsg(): Message {
        return obtainMessage()
    }

    /**
     * Every read creates a new Message, so two reads return two separate objects.
     */
    val message: Message
        get() = obtainMessage()

    /**
     * Adds this service's logging interceptor to builder and builds the client.
     */
    fun getOkHttpClient(builder: OkHttpClient.Builder): OkHttpClient {
        // The builder passed in is changed. Calling this twice with the same builder adds the
        // logging interceptor twice.
        builder.addInterceptor(httpLoggingInterceptor())
        return builder.build()
    }

    /**
     * Same as getOkHttpClient.
     */
    fun getOKHttpClient(builder: OkHttpClient.Builder): OkHttpClient {
        return getOkHttpClient(builder)
    }

    /**
     * Same as getOkHttpClient.
     */
    fun generateOkHttpClient(builder: OkHttpClient.Builder): OkHttpClient {
        return getOkHttpClient(builder)
    }

    /**
     * A new client with OkHttp's default timeouts and this service's logging interceptor.
     */
    val clientWithDefaultTimeout: OkHttpClient
        get() = getOkHttpClient(OkHttpClient.Builder())

    /**
     * The interceptor goes to builder, but the client is built from clientBuilder; callers pass
     * the same builder twice. TLS uses the platform defaults.
     */
    fun setTlsConfig(builder: OkHttpClient.Builder, clientBuilder: OkHttpClient.Builder): OkHttpClient {
        // When the two builders differ, the returned client has no logging interceptor, and
        // builder keeps the extra interceptor for any later build.
        builder.addInterceptor(httpLoggingInterceptor())
        return clientBuilder.build()
    }

    /**
     * A new instance is made for each client. Level NONE lets requests pass through without
     * logging; raising it to BODY would write every form field, passwords included, to logcat for
     * every call in this class.
     */
    fun httpLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE
        return logging
    }

    /**
     * Constants shared by the notification, the keep-alive loop and the state mapping.
     */
    companion object {
        private const val TAG = "AlcedoService"
        /**
         * Used both to create the channel in onCreate and as the channel id on every notification
         * built.
         */
        private const val NOTIFICATION_CHANNEL_ONE_ID = "com.flybird.alcedo"
        private const val NOTIFICATION_CHANNEL_ONE_NAME = "Alcedo Channel One"
        /**
         * Every notify uses this id, so each update replaces the previous notification.
         */
        private const val ONGOING_NOTIFICATION_ID = 1
        /**
         * The connect, disconnect and exit actions are delivered to MainActivity through the
         * notification buttons.
         */
        private const val ACTION_CONNECT = "com.flybird.alcedo.action.connect"
        private const val ACTION_DISCONNECT = "com.flybird.alcedo.action.disconnect"
        private const val ACTION_EXIT = "com.flybird.alcedo.action.exit"
        /**
         * The start and loop actions are the two onStartCommand handles; the loop action is the
         * one the alarms send.
         */
        private const val ACTION_SEND_SS_CONNECT_START = "com.flybird.alcedo.action.send.ss.connect.start"
        private const val ACTION_SEND_SS_CONNECT_LOOP = "com.flybird.alcedo.action.send.ss.connect.loop"
        /**
         * Must equal the success code that ssLoop returns, 36, or every keep-alive round would
         * count as a failure.
         */
        private const val ALARM_SEND_SS_CONNECT_SUCCESS = 36

        /**
         * The possible values of connectStatus; 0 matches none of them and means the state has not
         * been set yet.
         */
        private const val STATE_DISCONNECTED = 1
        private const val STATE_DISCONNECTING = 2
        private const val STATE_CONNECTED = 3
        private const val STATE_CONNECTING = 4

        /**
         * Mutable at runtime and visible to Java as a static field. A change affects the next
         * scheduled alarm and the throttle window. At 2000 or less, the throttle check passes on
         * every delivery; at the default 20000, rounds run about every 20 s.
         */
        @JvmField
        var ssLoopTime = 20 * 1000 //每隔?s发送ss连接请求
    }
}
