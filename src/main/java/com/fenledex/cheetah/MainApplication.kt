/*
 * Holds the app-wide state that screens share: preferences, the server domain list, the device id,
 * the channel code, the language choice, and the entities cached from server replies. onCreate
 * calls init first, which installs the crash handler and creates sharedPreferencesHelper. That
 * must happen before currentAppLanguage, saveProxyList or isReadMessage are used. onCreate then
 * sets up the shadowsocks Core, moves stored data into device storage on Android N and later,
 * starts Firebase and WorkManager, and copies the bundled ACL assets again after an app update.
 * The language helpers read the saved choice through sharedPreferencesHelper and push the
 * resulting locale into resources.
 */
package com.fenledex.cheetah

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.UserManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.transition.ViewGroupUtilsApi14
import androidx.work.impl.WorkManagerImpl
import com.fenledex.cheetah.entity.BuyEntity
import com.fenledex.cheetah.entity.ChangeGroupEntity
import com.fenledex.cheetah.entity.ConfigEntity
import com.fenledex.cheetah.entity.ExchangeVipEntity
import com.fenledex.cheetah.entity.LineDataEntity
import com.fenledex.cheetah.entity.LineEntity
import com.fenledex.cheetah.entity.MessageEntity
import com.fenledex.cheetah.entity.OrderDetailEntity
import com.fenledex.cheetah.entity.OrderEntity
import com.fenledex.cheetah.entity.PayTypeEntity
import com.fenledex.cheetah.entity.RetrievePasswordEntity
import com.fenledex.cheetah.entity.Share2IncomeEntity
import com.fenledex.cheetah.entity.Share2RegisteredEntity
import com.fenledex.cheetah.entity.Share2StatsEntity
import com.fenledex.cheetah.entity.Share2WithdrawAccountEntity
import com.fenledex.cheetah.entity.Share2WithdrawnEntity
import com.fenledex.cheetah.entity.ShareDataEntity
import com.fenledex.cheetah.entity.TagEntity
import com.fenledex.cheetah.entity.ThirdPayEntity
import com.fenledex.cheetah.entity.UserEntity
import com.fenledex.cheetah.service.AlcedoService
import com.fenledex.cheetah.util.CrashHandler
import com.fenledex.cheetah.util.DeviceUUIDFactory
import com.fenledex.cheetah.util.SharedPreferencesHelper
import com.github.shadowsocks.Core
import com.github.shadowsocks.acl.Acl
import com.github.shadowsocks.net.TcpFastOpen
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.utils.DirectBoot
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.firebase.FirebaseApp
import com.meituan.android.walle.ChannelInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject

@JvmSuppressWildcards
class MainApplication : Application() {
    
    /**
     * Tasks submitted here run one at a time, in the order they were submitted.
     */
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    
    /**
     * Set in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    /**
     * Cache for getDeviceID. Java code reading this field directly gets null until getDeviceID has
     * run once.
     */
    @JvmField
    var deviceID: String? = null
    
    /**
     * Built in init, with the saved domain, if any, moved to the front.
     */
    lateinit var serverDomainList: MutableList<String>
    /**
     * Read from preferences in init and cleared there once it has been moved into
     * serverDomainList.
     */
    @JvmField
    var serverDomain: String? = null
    
    @JvmField
    var invitationCode: String? = null
    
    /**
     * Starts at 0.
     */
    var currentSSOnlineID = 0
    
    /**
     * Reset to false in every init call.
     */
    var isLogin = false
    
    /**
     * The saved choice as stored, 0 when none has been made. Unlike currentAppLanguage, it does
     * not resolve 0 to a locale-based value.
     */
    @JvmField
    var language = 0
    @JvmField
    var userEntity: UserEntity? = null
    
    @JvmField
    var tagEntityList: List<TagEntity>? = null
    
    @JvmField
    var configEntity: ConfigEntity? = null
    
    @JvmField
    var alcedoService: AlcedoService? = null
    
    @JvmField
    var lineEntityList: List<LineEntity>? = null
    
    @JvmField
    var currentLineEntity: LineEntity? = null
    
    @JvmField
    var privateLineDataEntity: LineDataEntity? = null
    
    /**
     * Starts as an empty list, so readers can iterate it without a null check.
     */
    var buyEntityList: List<BuyEntity> = ArrayList()
    
    var changeGroupEntity: ChangeGroupEntity? = null
    
    @JvmField
    var exchangeVipEntity: ExchangeVipEntity? = null
    
    /**
     * Exposed as a mutable field, so any code holding the application can add or remove
     * activities.
     */
    @JvmField
    val activityList: MutableList<Activity?> = ArrayList()
    
    @JvmField
    var shareDataEntity: ShareDataEntity? = null
    
    @JvmField
    var shareStatsEntity: Share2StatsEntity? = null
    
    var shareRegisteredEntityList: List<Share2RegisteredEntity?>? = null
    
    var shareIncomeEntityList: List<Share2IncomeEntity?>? = null
    
    var shareWithdrawnEntityList: List<Share2WithdrawnEntity?>? = null
    
    @JvmField
    var withdrawAccountEntity: Share2WithdrawAccountEntity? = null
    
    var messageEntityList: List<MessageEntity?>? = null
    var messageEntity: MessageEntity? = null
    
    @JvmField
    var payTypeEntityList: List<PayTypeEntity?>? = null
    
    @JvmField
    var orderEntity: OrderEntity? = null
    
    @JvmField
    var thirdPayEntity: ThirdPayEntity? = null
    
    var orderDetailEntityList: List<OrderDetailEntity?>? = null
    
    @JvmField
    var retrievePasswordEntity: RetrievePasswordEntity? = null
    
    var isShowReward = false
    
    /**
     * Constructing DeviceUUIDFactory with this context fills its static uuid, which is then
     * cached. If uuid is still null, the factory runs again on the next call.
     */
    fun getDeviceID(): String? {
        if (deviceID == null) {
            DeviceUUIDFactory(this)
            deviceID = DeviceUUIDFactory.uuid?.toString()
        }
        return deviceID
    }
    
    /**
     * Reads the channel written into the installed APK file. A non-empty result is cached; an
     * empty or null one is looked up again on every call, because isEmpty treats both as missing.
     */
    fun getInvitationCode(): String? {
        if (TextUtils.isEmpty(invitationCode)) {
            val context: Context = applicationContext

            var channelInfo: ChannelInfo? = null
            // A failure to read the source path only yields null, and the lookup is skipped.
            val sourceDir: String? = try {
                context.applicationInfo?.sourceDir
            } catch (e: Throwable) {
                null
            }
            if (!TextUtils.isEmpty(sourceDir)) {
                // The channel block of the APK holds a JSON object with the channel and extra values
                val map: HashMap<String, String>? = try {
                    val raw: String? = SafeParcelWriter.getRaw(File(sourceDir!!))
                    if (raw != null) {
                        val jsonObject = JSONObject(raw)
                        val keys = jsonObject.keys()
                        val values = HashMap<String, String>()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            values[key] = jsonObject.getString(key)
                        }
                        values
                    } else {
                        null
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
                if (map != null) {
                    // If the JSON has no "channel" key, channel is null and getInvitationCode
                    // returns null. Removing the key leaves only the extra values in the map.
                    val channel = map["channel"]
                    map.remove("channel")
                    channelInfo = ChannelInfo(channel, map)
                }
            }

            invitationCode = if (channelInfo != null) {
                channelInfo.channel
            } else {
                ""
            }

        }
        return invitationCode
    }
    
    val currentAppLanguage: Int get() {
        // The preference is read on every access rather than cached. For example, saved 0 with the
        // locale zh-TW gives 2, while a saved 2 is returned as it is.
        var appLanguage: Int = sharedPreferencesHelper.getSharedPreference("language", 0) as Int
        // No saved choice: 1 for zh-CN, 2 for other Chinese locales, 3 for everything else
        if (appLanguage == 0) {
            val locale: Locale = Locale.getDefault()
            val language: String = locale.getLanguage()
            val country: String = locale.getCountry()
            if ("zh".equals(language, true)) {
                appLanguage = if ("CN".equals(country, true)) {
                    1
                } else {
                    2
                }
            } else {
                appLanguage = 3
            }
        }
        return appLanguage
    }
    
    /**
     * Creates an empty LineDataEntity on first use, so callers always get an object to fill.
     */
    fun getPrivateLineDataEntity(): LineDataEntity? {
        if (privateLineDataEntity == null) {
            privateLineDataEntity = LineDataEntity()
        }
        return privateLineDataEntity
    }

    fun init() {
        val crashHandler = CrashHandler.sInstance
        // The previous default handler is kept in the crash handler before it replaces it.
        crashHandler.mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        crashHandler.mContext = applicationContext
        CrashHandler.PATH = getExternalFilesDir("crash")!!.path
        isLogin = false
        sharedPreferencesHelper = SharedPreferencesHelper(this, "alcedo")
        serverDomain = sharedPreferencesHelper.getSharedPreference("server_domain", null) as String?
        serverDomainList = ArrayList()
        // The list starts with the built-in endpoint.
        serverDomainList.add("http://server.example/client.php")
        if (serverDomain != null) {
            // Removing before inserting keeps each domain once. A saved domain equal to the
            // built-in one gives a one-item list; a different one gives [saved, built-in].
            serverDomainList.remove(serverDomain!!)
            serverDomainList.add(0, serverDomain!!)
            serverDomain = ""
        }
        language = sharedPreferencesHelper.getSharedPreference("language", 0) as Int
        // The saved choice is applied to the application's resources at every start.
        switchLanguage(ViewGroupUtilsApi14.getLocale(language))
    }
    
    /**
     * Updates the application's resources in place. Activities that already exist keep their own
     * configuration, which is why changeAppLanguage also updates the activity.
     */
    fun switchLanguage(locale: Locale?) {
        val resources: Resources = getResources()
        val configuration: Configuration = resources.getConfiguration()
        val displayMetrics: DisplayMetrics = resources.getDisplayMetrics()
        
        
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, displayMetrics)
    }

    /**
     * Applies a newly chosen language: the saved choice becomes application.language, and the
     * locale goes to the application's and the calling activity's resources.
     */
    fun changeAppLanguage(activity: Activity, locale: Locale?) {
        // The choice is read back from preferences, so the caller must save the new value under
        // "language" before calling.
        language = sharedPreferencesHelper.getSharedPreference("language", 0) as Int
        switchLanguage(locale)
        val resources: Resources = activity.resources
        val configuration: Configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * The lang value sent with requests, 1 to 3 (see currentAppLanguage).
     */
    val lang: Int get() = currentAppLanguage

    /**
     * Same value as lang.
     */
    fun getLanguage(): Int = currentAppLanguage

    /**
     * url followed by the lang value, for URLs that end in "lang=".
     */
    fun getLanguage(url: String): String = url + currentAppLanguage

    /**
     * A client builder for the server calls. With isDebug the request and response bodies are
     * logged; otherwise nothing is.
     */
    fun getOkhttpBuilder(context: Context, isDebug: Boolean): OkHttpClient.Builder {
        val logging = HttpLoggingInterceptor()
        logging.level = if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        return OkHttpClient.Builder().addInterceptor(logging)
    }

    /**
     * The id this installation reports with its proxy list: the device id.
     */
    fun getAppInstallID(): String = getDeviceID() ?: ""

    /**
     * Version name from ViewGroupUtilsApi14.getVersionName for this context.
     */
    fun getVersionName(): String = ViewGroupUtilsApi14.getVersionName(this)

    /**
     * Keeps the proxy list, one address a line, under "proxy_list".
     */
    fun saveProxyList(proxyList: List<String>) {
        // For example, ["a", "b"] is stored as "a\nb", and an empty list as an empty string.
        sharedPreferencesHelper.put("proxy_list", TextUtils.join("\n", proxyList))
    }
    
    /**
     * The fields below start as empty strings, so readers need no null check.
     */
    var bindMailCodeResponseData: String = ""
    var bindMobileCodeResponseData: String = ""
    var mailResetPasswordCodeResponseData: String = ""
    var mobileResetPasswordCodeResponseData: String = ""
    var mailRegisterCodeResponseData: String = ""
    var mobileRegisterCodeResponseData: String = ""

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Core's notification channels are updated on every configuration change, as they also are
        // at the end of onCreate.
        Core.updateNotificationChannels()
    }

    override fun onCreate() {
        super.onCreate()
        // Runs first, so that preferences and the crash handler exist before anything below uses
        // the application.
        init()
        val configureClass = MainActivity::class
        Core.app = this
        // Core builds its configure PendingIntent from this lambda; the intent opens MainActivity
        // with request code 0 and no flags.
        Core.configureIntent = { context: Context ->
            PendingIntent.getActivity(context, 0, Intent(context, configureClass.java), 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later, the shadowsocks config database is moved into Core.deviceStorage.
            Core.deviceStorage.moveDatabaseFrom(this, "config.db")
            Acl.getFile("custom-rules", this).let {
                // A readable custom-rules file at this context is copied to the file Acl.getFile
                // returns without a context and is then deleted, so the move happens only once.
                if (it.canRead()) {
                    Acl.getFile("custom-rules").writeText(it.readText())
                    it.delete()
                }
            }
        }
        System.setProperty("kotlinx.coroutines.debug", "on")
        // Firebase and WorkManager are given Core.deviceStorage as their context. WorkManager's
        // work and task executors launch each runnable as a coroutine in GlobalScope.
        FirebaseApp.initializeApp(Core.deviceStorage)
        WorkManagerImpl.initialize(Core.deviceStorage, androidx.work.Configuration.Builder().apply {
            setExecutor { GlobalScope.launch { it.run() } }
            setTaskExecutor { GlobalScope.launch { it.run() } }
        }.build())
        // Traffic stats are flushed only on N and later, when the app is direct-boot aware and the
        // user is already unlocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DataStore.directBootAware &&
                ContextCompat.getSystemService(this, UserManager::class.java)?.isUserUnlocked == true) {
            DirectBoot.flushTrafficStats()
        }
        if (DataStore.tcpFastOpen && !TcpFastOpen.sendEnabled) {
            // Runs when the setting is on but TcpFastOpen.sendEnabled is false.
            TcpFastOpen.enableTimeout()
        }
        // Copy the bundled ACL files again whenever the app has been updated
        if ((DataStore.publicStore.getLong("assetUpdateTime") ?: -1L) != Core.packageInfo.lastUpdateTime) {
            val assetManager = assets
            try {
                // Each name under "acl" is copied to a file of the same name in noBackupFilesDir,
                // overwriting any older copy. The -1 default above makes the first start always
                // copy.
                for (file in assetManager.list("acl")!!) {
                    assetManager.open("acl/$file").use { input ->
                        FileOutputStream(File(Core.deviceStorage.noBackupFilesDir, file)).use { output ->
                            input.copyTo(output)
                        }
                    }
                }
                // Saved only after every file was copied, so a failed copy is retried at the next
                // start.
                DataStore.publicStore.putLong("assetUpdateTime", Core.packageInfo.lastUpdateTime)
            } catch (e: IOException) {
                // Logged with an empty tag and message, and the stack trace is printed as well.
                Log.e("", "", e)
                e.printStackTrace()
            }
        }
        Core.updateNotificationChannels()
        // Lets vector drawables be loaded from resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    fun isReadMessage(messageId: Int): Boolean {
        // Read ids are stored as one comma-separated string under "read_message_id_set".
        val readMessageIdSetString: String =
            sharedPreferencesHelper.getSharedPreference("read_message_id_set", "") as String
        if (TextUtils.isEmpty(readMessageIdSetString)) {
            return false
        }
        // The stored value must begin with a comma, as in ",3,17". Appending a comma lets the last
        // id match, and the surrounding commas keep 7 from matching 17: id 17 gives true, id 7
        // gives false.
        return "$readMessageIdSetString,".contains(",$messageId,")
    }

    fun isAllReadMessage(): Boolean {
        // A null or empty list counts as all read. The loop stops at the first unread message; a
        // null element throws at the !!.
        if (messageEntityList != null) {
            for (messageEntity: MessageEntity? in messageEntityList!!) {
                if (!isReadMessage(messageEntity!!.id)) {
                    return false
                }
            }
            return true
        }
        return true
    }
    
}
