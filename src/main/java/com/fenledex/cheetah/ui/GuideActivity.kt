/*
 * Runs the launch screen: it applies the saved language, shows an agreement dialog until it is
 * accepted, then binds and starts AlcedoService and routes the user to MainActivity or
 * LoginActivity. Network work runs on application.executorService and reports back by posting a
 * Message to handler, whose what code picks the next step. The config check's code 84 leads to
 * install statistics, then either the forced update dialog or login(). login() fills userName and
 * password for runUserLogin. The update path downloads an APK into externalCacheDir and installs
 * it only when its signatures match this app's, asking for the unknown-sources permission through
 * onActivityResult when needed.
 */
package com.fenledex.cheetah.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.transition.ViewGroupUtilsApi14
import com.fenledex.cheetah.MainActivity
import com.fenledex.cheetah.databinding.ActivityGuideBinding
import com.fenledex.cheetah.dialog.DialogOkCancel
import com.fenledex.cheetah.entity.ConfigEntity
import com.fenledex.cheetah.entity.ConfigResponseEntity
import com.fenledex.cheetah.sdk.shadowsocks.core.ProxyConfig
import com.fenledex.cheetah.service.AlcedoService
import com.fenledex.cheetah.util.CrashHandler
import com.google.gson.Gson
import com.huiguo.faster.R
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.NetworkInterface
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class GuideActivity : BaseActivity() {
    lateinit var binding: ActivityGuideBinding
    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected; onDestroy reads it to
     * decide whether there is a binding to undo.
     */
    var alcedoService: AlcedoService? = null
    /**
     * userName and password are filled by login() before runUserLogin is queued, and runUserLogin
     * force-unwraps both, so they must be set first.
     */
    var userName: String? = null
    var password: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature has to run before any content is set, which is why it comes ahead
        // of the data binding setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        binding = DataBindingUtil.setContentView(activity, R.layout.activity_guide)


        // Refresh runs login() again, which starts over from the config check when no config is
        // loaded yet.
        binding.btnRefresh.setOnClickListener { login() }


        // The hint views stay hidden until showHint reveals them after a failure.
        binding.tvHintTitle.visibility = View.GONE
        binding.tvHintContent.visibility = View.GONE
        binding.btnRefresh.visibility = View.GONE


        // The locale is changed on this activity's resources, so getString calls made later here
        // return text in application.language.
        val locale = ViewGroupUtilsApi14.getLocale(application.language)
        val resources = resources
        val configuration = resources.configuration
        val displayMetrics = resources.displayMetrics
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, displayMetrics)


        // Defaults to false, so a fresh install always sees the agreement dialog; the cast relies
        // on the helper returning a Boolean for a Boolean default.
        val agreementIsAgree = sharedPreferencesHelper.getSharedPreference(
            "agreement_is_agree", false
        ) as Boolean

        if (agreementIsAgree) {
            // Binding hands the service to serviceConnection, which drives the login flow;
            // startService also starts it, so the service stays started after onDestroy unbinds.
            bindService(Intent(activity, AlcedoService::class.java), serviceConnection, BIND_AUTO_CREATE)
            startService(Intent(activity, AlcedoService::class.java))
        } else {


            // The agreement dialog is shown only until the user agrees once; agreeing does the
            // same bind and start as the branch above.
            val dialog = Dialog(activity, R.style.ok_cancel_dialog)
            val viewDialog = LayoutInflater.from(activity).inflate(R.layout.dialog_agreement, null)
            dialog.addContentView(viewDialog, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            val webvAgreement = viewDialog.findViewById<WebView>(R.id.webv_agreement)
            // Loads the agreement page bundled in the app's assets.
            webvAgreement.loadUrl("file:///android_asset/agreement.htm")
            webvAgreement.settings.run {
                javaScriptEnabled = true

                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                loadWithOverviewMode = true
                builtInZoomControls = false
                setSupportZoom(false)
                useWideViewPort = false
                // GBK is used to decode the page when it declares no charset of its own.
                defaultTextEncodingName = "gbk"

                javaScriptEnabled = false
                cacheMode = WebSettings.LOAD_DEFAULT
                domStorageEnabled = false
            }

            viewDialog.findViewById<Button>(R.id.btn_agree).setOnClickListener {

                // Persisting the flag makes later launches skip this dialog and bind straight
                // away.
                sharedPreferencesHelper.put("agreement_is_agree", true)

                bindService(Intent(activity, AlcedoService::class.java), serviceConnection, BIND_AUTO_CREATE)
                startService(Intent(activity, AlcedoService::class.java))

                dialog.dismiss()
            }
            // Refusing closes the activity without binding or starting the service.
            viewDialog.findViewById<Button>(R.id.btn_refused).setOnClickListener {
                dialog.dismiss()
                finish()
            }
            dialog.setContentView(viewDialog)

            // With cancel disabled, the back key cannot close the dialog, so the user has to press
            // one of the two buttons.
            dialog.setCancelable(false)


            dialog.show()
        }


    }

    /**
     * Lazy, so bindService and unbindService receive the very same connection object; unbinding
     * needs the instance that was bound.
     */
    val serviceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                // The cast requires the binder to be AlcedoService.LocalBinder, meaning the
                // service runs in this process.
                alcedoService = (service as AlcedoService.LocalBinder).service
                // Shared through application so the worker threads below can reach the service as
                // application.alcedoService.
                application.alcedoService = alcedoService

                // An existing session skips login: after 500 ms MainActivity opens and this screen
                // finishes.
                if (application.isLogin) {
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            val intent = Intent(activity, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }, 500)


                } else {
                    // No session yet, so the config check and login sequence starts from here on
                    // the main thread.
                    login()
                }


            }

            /**
             * Called only when the service is lost unexpectedly; clearing the field keeps
             * onDestroy from unbinding a dead connection.
             */
            override fun onServiceDisconnected(name: ComponentName?) {
                alcedoService = null
            }
        }
    }


    /**
     * Bound to the main looper, so worker threads post their results here and all view changes
     * happen on the UI thread.
     */
    val handler: Handler =
        @SuppressLint("SetTextI18n")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(message: Message) {
                super.handleMessage(message)

                // msg defaults to an empty string when the bundle has no "msg" entry; only codes
                // 85 and 88 display it.
                val msg = message.data.getString("msg", "")
                when (message.what) {
                    // 6 is runDeviceLogin's success code and 10 is runUserLogin's; both open
                    // MainActivity after 500 ms, once line data has been loaded.
                    6, 10 -> {
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                val intent = Intent(activity, MainActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }, 500)
                    }

                    // Login results 7 and 11 send the user to LoginActivity to sign in by hand.
                    7, 11 -> {
                        goLogin()
                    }

                    // Shows a toast, then the hint with the refresh button so the user can retry.
                    3 -> {
                        Toast.makeText(
                            activity,
                            getString(R.string.error_no_available_server_domain),
                            Toast.LENGTH_SHORT
                        ).show()

                        showHint(getString(R.string.load_data_fail))
                    }

                    // 86 is set by runLoginCheck when the decrypted response is not valid JSON.
                    5, 9, 86 -> {
                        Toast.makeText(
                            activity,
                            getString(R.string.error_data_format),
                            Toast.LENGTH_SHORT
                        ).show()


                        showHint(getString(R.string.load_data_fail))
                    }

                    // 87 comes from runLoginCheck on a non-2xx reply or an IOException, and that
                    // path also cleared serverDomain, so a retry looks the domain up again.
                    4, 8, 87 -> {
                        showHint(getString(R.string.load_data_fail))
                    }

                    // 85 means the config request returned a code other than 1; msg holds the
                    // server's text.
                    85 -> {
                        showHint(msg)
                    }

                    88 -> {
                        showHint(msg)
                    }

                    1 -> {
                        showHint(getString(R.string.load_data_fail))
                    }

                    // 84 means runLoginCheck stored a config. If the config is null here anyway,
                    // the else branch calls login(), which runs the check again.
                    84 -> {
                        if (application.configEntity != null) {
                            // Reports device information for install statistics
                            application.executorService.execute {
                                // The statistics task does nothing when the service is gone by the
                                // time it runs.
                                if (application.alcedoService != null) {
                                    // A null device ID is sent as an empty string and is hashed
                                    // that way too.
                                    val deviceID = application.getDeviceID() ?: ""
                                    var macAddress: String? = null
                                    val appContext: Context? = activity

                                    // The Wi-Fi hardware address is read by API level: through
                                    // WifiInfo below M, through the sysfs file below N, and
                                    // through NetworkInterface from N on. macAddress stays null when
                                    // nothing is read, and the form then sends "".
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        if (appContext == null) {
                                            macAddress = ""
                                        } else {
                                            val wifiManager =
                                                appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                                            var info: WifiInfo? = null
                                            try {
                                                // If wifiManager is null, the !! throws; the catch
                                                // below handles it, info stays null and so does
                                                // macAddress.
                                                info = wifiManager!!.connectionInfo
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                            if (info != null) {
                                                macAddress = info.macAddress
                                                if (!TextUtils.isEmpty(macAddress)) {
                                                    // Uppercasing with the English locale keeps hex
                                                    // letters the same on every device language.
                                                    macAddress = macAddress!!.uppercase(Locale.ENGLISH)
                                                }
                                            }
                                        }
                                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        try {
                                            // Only the first line of the sysfs file is used; a
                                            // failed read leaves macAddress null.
                                            val process =
                                                Runtime.getRuntime()
                                                    .exec("cat /sys/class/net/wlan0/address")
                                            val ir =
                                                InputStreamReader(process.inputStream)
                                            val input =
                                                LineNumberReader(ir)
                                            var line: String? = ""
                                            while (line != null) {
                                                line = input.readLine()
                                                if (line != null) {
                                                    // The trim strips every character at or below space,
                                                    // such as a trailing newline, from both ends.
                                                    macAddress = line.trim {
                                                        it <= ' '
                                                    }
                                                    break
                                                }
                                            }
                                        } catch (ex: IOException) {
                                            ex.printStackTrace()
                                        }
                                    } else {
                                        try {
                                            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
                                            if (networkInterfaces != null) {
                                                val macBuilder = StringBuilder()
                                                while (networkInterfaces.hasMoreElements()) {
                                                    val nif = networkInterfaces.nextElement()
                                                    // Only the interface named wlan0 is read; if there
                                                    // is none, macBuilder stays empty and macAddress
                                                    // becomes "".
                                                    if (nif.name != "wlan0") continue
                                                    // A null hardwareAddress makes the loop below throw,
                                                    // and the catch then sets macAddress to "".
                                                    val macBytes = nif.hardwareAddress

                                                    for (b in macBytes) {
                                                        // Each byte is printed as two uppercase hex digits
                                                        // plus a colon, so bytes 0x0A and 0xFF give
                                                        // "0A:FF:"; negative bytes still print as two
                                                        // digits, with -1 giving "FF".
                                                        macBuilder.append(String.format("%02X:", b))
                                                    }
                                                    if (!TextUtils.isEmpty(macBuilder)) {
                                                        // Drops the trailing colon, so "0A:FF:" becomes
                                                        // "0A:FF".
                                                        macBuilder.deleteCharAt(macBuilder.length - 1)
                                                    }
                                                    break
                                                }
                                                macAddress = macBuilder.toString()
                                            }
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                            macAddress = ""
                                        }
                                    }


                                    val sysxh = Build.MODEL
                                    val sysver = Build.VERSION.RELEASE
                                    val client = application.alcedoService!!
                                    // Statistics are sent only when a server domain is already
                                    // known or a fresh lookup returns 2; otherwise nothing is
                                    // posted.
                                    if ((!TextUtils.isEmpty(client.application.serverDomain))
                                        || 2 == client.getAvailableServerDomain().what
                                    ) {
                                        // The signature covers deviceID, macAddress, model and release in
                                        // this order, followed by SIGN_SALT. Reordering these or
                                        // changing the salt changes every signature the server
                                        // receives.
                                        val sign =
                                            ViewGroupUtilsApi14.md5("$deviceID${macAddress ?: ""}$sysxh${sysver}$SIGN_SALT")
                                        val urlString =
                                            client.application.serverDomain + "?p=hgr&c=1&t=setupstj&lang=" + client.application.language
                                        // callTimeout limits the whole call, connect through body,
                                        // to HTTP_READ_TIMEOUT seconds.
                                        val httpClient = OkHttpClient.Builder()
                                            .callTimeout(HTTP_READ_TIMEOUT, TimeUnit.SECONDS).build()

                                        val body = FormBody.Builder()
                                            .add("devid", deviceID)
                                            .add("sysid", macAddress ?: "")
                                            .add("sysxh", sysxh)
                                            .add("sysver", sysver)
                                            .add("setupsign", sign).build()

                                        val request = Request.Builder()
                                            .url(urlString)
                                            .post(body)
                                            .build()
                                        try {
                                            // The response is closed without being read, so the
                                            // server's reply has no effect; only an IOException is
                                            // caught.
                                            val response = httpClient.newCall(request).execute()
                                            response.close()

                                        } catch (ex: IOException) {
                                            ex.printStackTrace()
                                        }
                                    }
                                }
                            }
                            // serviceClosed 1 forces the update dialog in place of login, while
                            // the statistics task above runs at the same time.
                            if (1 == application.configEntity!!.serviceClosed) {
                                val d = DialogOkCancel(activity, R.style.ok_cancel_dialog)
                                val view = LayoutInflater.from(activity).inflate(
                                    R.layout.dialog_ok_cancel, null
                                )

                                d.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                                val llBtn = view.findViewById<LinearLayout>(R.id.layout_btn)
                                val progressBar = view.findViewById<ProgressBar>(R.id.progress_down)
                                val tvMessage = view.findViewById<TextView>(R.id.tv_content)
                                val tvTitle = view.findViewById<TextView>(R.id.tv_title)
                                tvTitle.text = getString(R.string.update_tip)
                                // The message joins the find-new-version text, the config's
                                // version, a newline and the config's closing tip.
                                tvMessage.text =
                                    getString(R.string.find_new_version) + application.configEntity!!.version + "\n" + application.configEntity!!.serviceClosedTip

                                val btnOK = view.findViewById<Button>(R.id.btn_ok)
                                btnOK.text = getString(R.string.btn_update)
                                btnOK.setOnClickListener {
                                    // The download goes only ahead when external storage is
                                    // mounted, since the APK is written under externalCacheDir.
                                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                                        // The buttons and message are swapped for the progress bar
                                        // during the download.
                                        llBtn.visibility = View.GONE
                                        tvMessage.visibility = View.GONE
                                        tvTitle.text = getString(R.string.loading)
                                        progressBar.visibility = View.VISIBLE

                                        val okHttpClient =
                                            OkHttpClient.Builder().build()
                                        val request = Request.Builder().apply {
                                            url(application.configEntity!!.downloadUrl)
                                        }.build()

                                        // enqueue runs the download on an OkHttp worker thread,
                                        // and both callbacks run there too.
                                        okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
                                            override fun onFailure(call: Call, e: IOException) {
                                                // On a network failure the dialog is dismissed and
                                                // nothing is installed.
                                                d.dismiss()
                                            }

                                            override fun onResponse(call: Call, response: Response) {
                                                var inputStream: InputStream? = null
                                                var fos: FileOutputStream? = null
                                                try {
                                                    inputStream =
                                                        response.body!!.source().inputStream()
                                                    // progressBar.max is set from the declared body
                                                    // length and progress from the byte count, so with
                                                    // 2,048,000 bytes the bar fills after 2,000 reads of
                                                    // 1,024 bytes.
                                                    val total = response.body!!.contentLength()
                                                    progressBar.max = total.toInt()
                                                    val file =
                                                        File(externalCacheDir, "LieBao.apk")
                                                    fos = FileOutputStream(file)
                                                    val buf = ByteArray(1024)
                                                    var len = 0
                                                    var sum = 0

                                                    do {
                                                        len = inputStream.read(buf)
                                                        if (len != -1) {
                                                            fos.write(buf, 0, len)
                                                            sum += len

                                                            progressBar.progress = sum
                                                        } else {
                                                            break
                                                        }
                                                    } while (true)
                                                    // The stream is flushed and closed before the
                                                    // signature check, so the package manager reads the
                                                    // complete file.
                                                    fos.flush()
                                                    fos.close()


                                                    // The install step runs only when the downloaded
                                                    // APK's signatures equal this app's; any other file
                                                    // is deleted.
                                                    if (isSignedLikeThisApp(file)) {
                                                        prepareInstall()
                                                    } else {
                                                        file.delete()
                                                    }

                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                } finally {
                                                    try {
                                                        inputStream?.close()
                                                    } catch (e: IOException) {
                                                        e.printStackTrace()
                                                    }
                                                    try {
                                                        fos?.close()
                                                    } catch (e: IOException) {
                                                        e.printStackTrace()
                                                    }
                                                    // The dialog is dismissed in every outcome,
                                                    // including after the install step has started.
                                                    d.dismiss()
                                                }
                                            }

                                        })
                                    } else {
                                        Toast.makeText(
                                            activity,
                                            getString(R.string.no_find_sd_card),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        d.dismiss()
                                    }


                                }

                                // Exit closes this screen without updating.
                                val btnExit = view.findViewById<Button>(R.id.btn_cancel)
                                btnExit.text = getString(R.string.btn_exit)
                                btnExit.setOnClickListener {
                                    d.dismiss()
                                    finish()
                                }
                                d.setContentView(view)
                                d.setCancelable(false)
                                d.show()
                            } else {
                                login()
                            }
                            // Runs right after the update decision, whichever branch was taken,
                            // and without waiting for the dialog.
                            CrashHandler.sInstance.uploadExceptionToServer(application.alcedoService)

                        } else {
                            // No config is loaded, so login() runs the config check again.
                            login()
                        }

                    }

                }
            }
        }

    /**
     * Shows the failure text and reveals the refresh button, which calls login() again.
     */
    fun showHint(info: String?) {
        binding.tvHintTitle.visibility = View.VISIBLE
        binding.tvHintContent.visibility = View.VISIBLE
        binding.tvHintContent.text = info

        binding.btnRefresh.visibility = View.VISIBLE
    }


    override fun onDestroy() {
        super.onDestroy()
        alcedoService?.let {
            // unbindService is skipped when the service never connected or was lost, since
            // unbinding a connection that is not bound throws IllegalArgumentException.
            unbindService(serviceConnection)
        }
    }


    /**
     * Opens LoginActivity and finishes this screen, so back does not return here.
     */
    fun goLogin() {
        val intent = LoginActivity.getIntent(
            activity, 1
        )

        startActivity(intent)
        finish()
    }


    /**
     * Order of checks: no config or serviceClosed 1 reruns the config check; a name under the old
     * "user_name" key is moved and used for user login; otherwise "login_mode" picks device login,
     * remembered user login or the login screen.
     */
    fun login() {
        val app = application
        val configEntity: ConfigEntity? = app.configEntity
        if (configEntity == null) {
            app.executorService.execute { runLoginCheck() }
            return
        }

        // Rerunning the check makes the handler see 84 again and show the update dialog instead of
        // logging in.
        if (1 == configEntity.serviceClosed) {
            app.executorService.execute { runLoginCheck() }
            return
        }

        val oldUserName = sharedPreferencesHelper.getSharedPreference(
            "user_name", null
        ) as String?

        if (oldUserName != null) {
            // Moves the stored user name from the old key to the new one
            val editor = sharedPreferencesHelper.editor
            // commit writes the removal synchronously before the name is stored under the new key.
            editor.remove("user_name")
            editor.commit()

            // The name is moved to "user_name_new", so this branch runs only once per install.
            sharedPreferencesHelper.put("user_name_new", oldUserName)

            userName = oldUserName
            // The password is stored encrypted and decrypted here; the same call is used in the
            // remembered-user branch below.
            password = ViewGroupUtilsApi14.decrypt(
                sharedPreferencesHelper.getSharedPreference("password", null) as String?
            )

            app.executorService.execute { runUserLogin() }
            return
        }

        val loginMode = sharedPreferencesHelper.getSharedPreference("login_mode", null) as String?
        if (loginMode == null || loginMode == "device") {
            app.executorService.execute { runDeviceLogin() }
        } else if (loginMode == "user") {
            val remember = sharedPreferencesHelper.getSharedPreference("remember", false) as Boolean
            userName = sharedPreferencesHelper.getSharedPreference("user_name_new", null) as String?

            if (remember && userName != null && userName != "") {
                password = ViewGroupUtilsApi14.decrypt(
                    sharedPreferencesHelper.getSharedPreference("password", null) as String?
                )

                app.executorService.execute { runUserLogin() }
            } else {
                goLogin()
            }
        } else {
            // Any other stored mode value goes to the login screen.
            goLogin()
        }
    }

    /**
     * Runs on the executor; with no service bound it posts nothing, and the screen stays
     * unchanged.
     */
    private fun runLoginCheck() {
        application.alcedoService?.let { client ->
            val version: String? = ViewGroupUtilsApi14.getVersionName(activity)
            var message = Message()

            // With no domain known, a lookup runs first; any result other than 2, such as 3, is
            // passed on to the handler and the config request is skipped.
            if (client.application.serverDomain.isNullOrEmpty()) {
                message = client.getAvailableServerDomain()
                if (2 != message.what) {
                    handler.sendMessage(message)

                    return
                }
            }


            val urlString =
                client.application.serverDomain + "?p=hgr&c=1&t=other_config&lang=" + client.application.language
            val httpClient = OkHttpClient.Builder().callTimeout(
                HTTP_READ_TIMEOUT,
                TimeUnit.SECONDS
            ).build()

            // The version name is force-unwrapped, so a null version throws here.
            val body: RequestBody = FormBody.Builder().add("ver", version!!).build()

            val request = Request.Builder().apply {
                url(urlString)
                post(body)
            }.build()

            var response: Response? = null
            try {
                response = httpClient.newCall(request).execute()

                if (response.isSuccessful) {

                    val data = response.body?.string()
                    // The body is decrypted first, and building a JSONObject checks that the
                    // result is JSON before Gson maps it; a JSONException becomes 86.
                    val decryptData = ViewGroupUtilsApi14.decrypt(data)

                    try {
                        val newJsonStr = JSONObject(decryptData).toString()
                        val responseEntity = Gson().fromJson(
                            newJsonStr,
                            ConfigResponseEntity::class.java
                        )

                        // Code 1 stores the config and posts 84; the skip list given to
                        // ProxyConfig falls back to empty when the server sends none.
                        if (1 == responseEntity.code) {
                            client.application.configEntity = responseEntity.configEntity

                            ProxyConfig.listFilterIP =
                                responseEntity.configEntity.skipServerIPList ?: emptyList()
                            message.what = 84
                        } else {
                            // Any other code posts 85 with the server's msg in the bundle for
                            // showHint.
                            message.what = 85

                            val messageBundle = Bundle()
                            messageBundle.putString("msg", responseEntity.msg)
                            message.data = messageBundle
                        }


                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                        message.what = 86
                    }
                } else {
                    // A non-2xx reply clears serverDomain, so the next check looks up an available
                    // domain again.
                    message.what = 87
                    client.application.serverDomain = ""
                }

            } catch (ex: IOException) {
                ex.printStackTrace()
                message.what = 87
                client.application.serverDomain = ""
            } finally {
                // Closing in finally releases the connection on every path, including after the
                // body was read.
                response?.close()
            }

            // The message is posted once, after all the branches above have set its code.
            handler.sendMessage(message)
        }

    }

    /**
     * On success (10) the line list, each tag's line load by id and the alone list are fetched
     * before the message is posted, so they finish before the handler opens MainActivity.
     */
    private fun runUserLogin() {
        application.alcedoService?.let {
            val message = it.userLogin(userName!!, password!!, 0)
            if (10 == message.what) {
                application.alcedoService!!.getLineList()

                // The tag list is read from application after getLineList, and is skipped when
                // null.
                application.tagEntityList?.let { tagEntityList ->
                    for (tagEntity in tagEntityList) {
                        application.alcedoService!!.getLineLoad(tagEntity.id)
                    }
                }

                application.alcedoService!!.getLineAloneList()
            }

            handler.sendMessage(message)
        }
    }

    /**
     * Same sequence as runUserLogin, but the device is registered through autoRegister and success
     * is code 6.
     */
    private fun runDeviceLogin() {
        application.alcedoService?.let {
            val message = it.autoRegister(1)
            if (6 == message.what) {
                application.alcedoService!!.getLineList()
                application.tagEntityList?.let { tagEntityList ->
                    for (tagEntity in tagEntityList) {
                        application.alcedoService!!.getLineLoad(tagEntity.id)
                    }
                }

                application.alcedoService!!.getLineAloneList()

            }

            handler.sendMessage(message)
        }
    }


    /**
     * Returns true only when the archive has at least one signature and its signature set equals
     * this app's, ignoring order: {A} against {A} is true, {A, B} against {A} is false, and an
     * unreadable archive is false.
     */
    @Suppress("DEPRECATION")
    private fun isSignedLikeThisApp(file: File): Boolean {
        val pm = packageManager
        val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES)
            ?: return false
        val archiveSignatures = archive.signatures ?: return false
        val ownSignatures =
            pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: return false
        return archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == ownSignatures.toSet()
    }

    /**
     * Below API 26 there is no per-app install permission, so install runs directly. From 26 on it
     * runs only if installs are allowed; otherwise the unknown-sources settings page opens with
     * request code 10, and if that page cannot open, the service exits and all activities close.
     */
    fun prepareInstall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            install()
        } else {
            if (application.packageManager.canRequestPackageInstalls()) {
                install()
            } else {

                val uri = Uri.parse("package:$packageName")

                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                try {
                    startActivityForResult(intent, 10)
                } catch (ex: Exception) {
                    ex.printStackTrace()

                    alcedoService?.exit()
                    removeALLActivity()
                }
            }
        }
    }

    /**
     * Below API 24 a file URI is passed with a new-task flag; from 24 on, file URIs cannot be
     * handed to other apps, so a FileProvider content URI with a read grant is used for the same
     * cached APK.
     */
    fun install() {
        val intent = Intent(Intent.ACTION_VIEW)

        val packageUri: Uri
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            packageUri = Uri.fromFile(File(externalCacheDir, "LieBao.apk"))
            intent.setDataAndType(packageUri, "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        } else {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            packageUri = FileProvider.getUriForFile(
                activity,
                "com.huiguo.faster.provider",
                File(externalCacheDir, "LieBao.apk")
            )

            intent.setDataAndType(
                packageUri,
                "application/vnd.android.package-archive"
            )
        }
        startActivity(intent)
    }

    /**
     * Request code 10 comes from prepareInstall. The settings page sets no result, so the
     * permission itself is read: granted installs, declined exits the service and closes every
     * activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (10 == requestCode) {
            // Request code 10 is only issued on API 26 and above, so canRequestPackageInstalls is
            // called only where it exists.
            if (application.packageManager.canRequestPackageInstalls()) {
                prepareInstall()
            } else {
                alcedoService?.exit()
                removeALLActivity()
            }
        }

    }

    companion object {
        // Salt appended to the install statistics signature
        private const val SIGN_SALT = "YOUR_SIGN_SALT"

        // Whole-call timeout, in seconds, of the config and install statistics requests
        private const val HTTP_READ_TIMEOUT = 10L
    }
}
