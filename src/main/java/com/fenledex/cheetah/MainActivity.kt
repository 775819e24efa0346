/*
 * Runs the main screen of a proxy client: it picks a line, writes route ACL files, binds to the
 * Shadowsocks background service and starts or stops it from the current line. In onCreate the
 * code restores the saved line and proxy mode, rewrites both ACL files from asset templates, and
 * binds ssConnection. Service state then arrives through stateChanged and onServiceConnected into
 * changeState, which updates the power icon and status text, resets the isClickable guard and
 * hands work to the application executor. Results from that work come back as numbered messages to
 * handler, which can stop the connection or poll until it can reconnect. Drawer and panel clicks
 * all go to MainDrawerClickListener with a numeric code.
 */
package com.fenledex.cheetah

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils.isEmpty
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.transition.ViewGroupUtilsApi14
import com.fenledex.cheetah.databinding.ActivityMainBinding
import com.fenledex.cheetah.dialog.DialogOkCancel
import com.fenledex.cheetah.dialog.InvitationRewardClickListener
import com.fenledex.cheetah.entity.LineEntity
import com.fenledex.cheetah.sdk.shadowsocks.core.ProxyConfig
import com.fenledex.cheetah.service.AlcedoService
import com.fenledex.cheetah.ui.BaseActivity
import com.fenledex.cheetah.ui.BuyPanelActivity
import com.fenledex.cheetah.ui.MyInfoActivity
import com.fenledex.cheetah.ui.RegisterBindActivity
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.utils.DirectBoot
import com.huiguo.faster.R
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import java.io.ByteArrayInputStream
import java.io.IOException
import java.sql.SQLException
import java.util.Locale
import java.util.Timer

class MainActivity : BaseActivity(), ShadowsocksConnection.Callback {
    private val TAG = "MainActivity"
    /**
     * Becomes false when a connect or disconnect begins and turns true again only when changeState
     * sees Connected or Stopped. While it is false, both startConnectForAnimation and
     * stopConnectForAnimation return at once.
     */
    private var isClickable = true
    /**
     * Holds the last state reported to changeState. Its canStop flag decides whether a start
     * request stops the service instead, and whether onActivityResult stops a running connection
     * before it reconnects.
     */
    var state = BaseService.State.Idle
    private val ssHandler = Handler(Looper.getMainLooper())
    /**
     * Callbacks are posted through ssHandler on the main looper, so changeState can touch views
     * directly. The connection is bound in onCreate and unbound in onDestroy.
     */
    private val ssConnection = ShadowsocksConnection(ssHandler, true)
    lateinit var refreshBroadcastReceiver: RefreshBroadcastReceiver
    /**
     * Set true on Connected and false on Stopped. Message 29 in handler polls this flag to wait
     * until a stop has finished.
     */
    var isConnected = false
    private var statusBarHeight = 0
    lateinit var binding: ActivityMainBinding
    /**
     * A new Timer is created by each startConnectTimer call. closeConnectTimer cancels only the
     * one stored most recently.
     */
    private var connectTimer: Timer? = null
    /**
     * Scheduled once in onCreate and cancelled in onDestroy. A cancelled java.util.Timer cannot be
     * scheduled again, so it is tied to this activity instance.
     */
    private val initTimer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getIdentifier returns 0 when the platform has no such dimen, and the height then falls
        // back to 0.
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        statusBarHeight = if (resId > 0) {
            resources.getDimensionPixelSize(resId)
        } else {
            0
        }
        // Lays content out behind a transparent status bar. The spacer views sized below push the
        // real content down by the status bar height.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.run { statusBarColor = Color.TRANSPARENT }
        binding = DataBindingUtil.setContentView(activity, R.layout.activity_main)
        // One LayoutParams instance is shared by both spacer views, so the two always have the
        // same height.
        val statusBarParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, statusBarHeight)
        binding.mainStatusBar.layoutParams = statusBarParams
        binding.leftStatusBar.layoutParams = statusBarParams
        // userEntity must already be loaded when this screen opens, because the !! throws
        // otherwise. layoutShare2 is only made visible here, when userTglever is positive; it is
        // never hidden.
        if (application!!.userEntity!!.userTglever > 0) {
            binding.layoutShare2.visibility = View.VISIBLE
        }
        // Each clickable view gets its own MainDrawerClickListener with a distinct code from 0 to
        // 21, and the listener decides what each code does. A new clickable view needs an unused
        // code that the listener also handles.
        binding.imgMenu.setOnClickListener(MainDrawerClickListener(10, this))
        binding.layoutConnect.setOnClickListener(MainDrawerClickListener(14, this))
        binding.layoutLineSelect.setOnClickListener(MainDrawerClickListener(15, this))
        binding.layoutProxyModel.setOnClickListener(MainDrawerClickListener(16, this))
        binding.layoutVip.setOnClickListener(MainDrawerClickListener(17, this))
        binding.imgShare.setOnClickListener(MainDrawerClickListener(18, this))
        binding.layoutContact.setOnClickListener(MainDrawerClickListener(19, this))
        binding.btnRecharge.setOnClickListener(MainDrawerClickListener(20, this))
        binding.layoutShare.setOnClickListener(MainDrawerClickListener(21, this))

        binding.btnOp.setOnClickListener(MainDrawerClickListener(0, this))
        binding.layoutUserInfo.setOnClickListener(MainDrawerClickListener(1, this))
        binding.layoutRecharge.setOnClickListener(MainDrawerClickListener(2, this))
        binding.layoutInvitationReward.setOnClickListener(MainDrawerClickListener(3, this))
        binding.layoutComputer.setOnClickListener(MainDrawerClickListener(4, this))
        binding.layoutInvitation.setOnClickListener(MainDrawerClickListener(5, this))
        binding.layoutShare2.setOnClickListener(MainDrawerClickListener(6, this))
        binding.layoutFeedback.setOnClickListener(MainDrawerClickListener(7, this))
        binding.layoutLanguage.setOnClickListener(MainDrawerClickListener(8, this))
        binding.layoutMessage.setOnClickListener(MainDrawerClickListener(9, this))
        binding.layoutSwitchAccount.setOnClickListener(MainDrawerClickListener(11, this))
        binding.layoutMyInfo.setOnClickListener(MainDrawerClickListener(12, this))
        binding.layoutScan.setOnClickListener(MainDrawerClickListener(13, this))
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        refreshBroadcastReceiver = RefreshBroadcastReceiver()
        /*动态注册广播*/
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.flybird.alcedo.action.message.refresh")
        intentFilter.addAction("com.flybird.alcedo.action.relogin")
        registerReceiver(refreshBroadcastReceiver, intentFilter)
        // 0 means no line was saved. A saved public line is accepted only if canConnect is 1 and
        // load is below 100. For example, a saved id 7 whose load is 100 is skipped; the code then
        // tries the private lines and finally the first connectable public line.
        val lineId = sharedPreferencesHelper!!.getSharedPreference("line_id", 0) as Int
        var lineEntity: LineEntity? = null
        if (lineId != 0) {
            lineEntity = application!!.lineEntityList?.firstOrNull { entity ->
                lineId == entity.id && entity.canConnect == 1 && entity.load < 100
            }
            if (lineEntity === null) {
                // A saved id missing from the public list is looked up among private lines with no
                // load or connectable check. privateLineDataEntity stays null when the private list
                // could not be loaded.
                application!!.privateLineDataEntity?.lineEntityList?.forEach { entity ->
                    if (lineId == entity.id) {
                        lineEntity = entity
                    }
                }
            }
        }
        // Falls back to the first public line that is connectable and below 100 load. If no line
        // qualifies, currentLineEntity stays null and startConnectForAnimation refuses to connect.
        if (lineEntity === null) {
            lineEntity = application!!.lineEntityList?.firstOrNull { entity ->
                entity.canConnect == 1 && entity.load < 100
            }
        }
        application!!.currentLineEntity = lineEntity
        // A stored 0 selects intelligent mode and any other value selects global mode. setData,
        // onActivityResult and the profile route all read ProxyConfig.Instance.globalMode.
        val proxyMode = sharedPreferencesHelper!!.getSharedPreference("proxy_mode", 0) as Int
        ProxyConfig.Instance.globalMode = proxyMode != 0
        // setData runs before showOverTime, so the screen is filled before the expiry dialog can
        // cover it.
        setData()
        showOverTime()
        val command = InitOverTimeTask(this)
        // Runs InitOverTimeTask at once and then every 1000 ms on initTimer until onDestroy
        // cancels the timer.
        initTimer.schedule(command, 0, 1000)
        var ips = ""
        for (ip in ProxyConfig.listFilterIP) {
            ips += ip.replace("\n", "") + "/32\n"
        }
        // Both templates are rewritten on every onCreate, so changes to listFilterIP take effect
        // on the next launch. A single try covers both files, so an IOException on the first file
        // also skips the second. Failures are only logged, and any files already present stay in
        // use.
        val assets = Core.app.assets
        try {
            // The output file names match the route values jiandan-all and jiandan-ss that
            // startConnectForAnimation puts into the profile.
            assets.open("acl/jiandan-all.acl").use { inputStream ->
                val body = inputStream.readBytes()
                    .toString(Charsets.UTF_8)
                    .replace("#skipIpList#", ips)
                    .toByteArray()
                ByteArrayInputStream(body).use { inputStream1 ->
                    val file = Core.deviceStorage.noBackupFilesDir.resolve("jiandan-all.acl")
                    // outputStream() truncates any existing file, so the previous ACL is fully
                    // replaced.
                    inputStream1.use { source -> file.outputStream().use { target -> source.copyTo(target) } }
                }
            }
            assets.open("acl/jiandan-ss.acl").use { inputStream ->
                val body = inputStream.readBytes()
                    .toString(Charsets.UTF_8)
                    .replace("#skipIpList#", ips)
                    .toByteArray()
                ByteArrayInputStream(body).use { inputStream1 ->
                    val file = Core.deviceStorage.noBackupFilesDir.resolve("jiandan-ss.acl")
                    inputStream1.use { source -> file.outputStream().use { target -> source.copyTo(target) } }
                }
            }
        } catch (e: IOException) {
            Log.e("Core", "updateJianDanAcl", e)
        }
        // The UI shows Idle until onServiceConnected reports the service's real state.
        changeState(BaseService.State.Idle, null)
        ssConnection.connect(this, this)
        // The launch intent's action is handled like in onNewIntent, plus relogin, which starts
        // UserLoginRunnable on the application executor instead of the main thread.
        val intent = intent
        if (intent != null) {
            if ("com.flybird.alcedo.action.disconnect" == intent.action) {
                stopConnectForAnimation()
            } else if ("com.flybird.alcedo.action.connect" == intent.action) {
                startConnectForAnimation()
            } else if ("com.flybird.alcedo.action.exit" == intent.action) {
                // alcedoService may be null, in which case only the activities are removed.
                application!!.alcedoService?.exit()
                removeALLActivity()
            } else if ("com.flybird.alcedo.action.relogin" == intent.action) {
                application!!.executorService.execute(UserLoginRunnable(this))
            }
        }
    }

    /**
     * An inner class, so it can reach the application and pass the enclosing activity to
     * UserLoginRunnable.
     */
    inner class RefreshBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the relogin action triggers work here; other received actions fall through with
            // no effect.
            if ("com.flybird.alcedo.action.relogin" == intent.action) {
                application!!.executorService.execute(UserLoginRunnable(this@MainActivity))
            }
        }

    }

    /**
     * Opens the bind page for accounts without a bound email or mobile, otherwise the account info page.
     */
    fun doRegisterOrMyInfo() {
        // Returns silently if config or user is not loaded yet. A groupID above 2 always opens
        // MyInfoActivity. Otherwise registerType 1 checks only the email, 2 checks only the
        // mobile, and any other value opens the bind page only when both are empty. For example,
        // registerType 2 with an email but no mobile opens RegisterBindActivity.
        val configEntity = application!!.configEntity ?: return
        val userEntity = application!!.userEntity ?: return
        if (userEntity.groupID > 2) {
            startActivity(Intent(activity, MyInfoActivity::class.java))
        } else if (configEntity.registerType == 1) {
            if (isEmpty(userEntity.email)) {
                startActivity(Intent(activity, RegisterBindActivity::class.java))
            } else {
                startActivity(Intent(activity, MyInfoActivity::class.java))
            }
        } else if (configEntity.registerType == 2) {
            if (isEmpty(userEntity.mobile)) {
                startActivity(Intent(activity, RegisterBindActivity::class.java))
            } else {
                startActivity(Intent(activity, MyInfoActivity::class.java))
            }
        } else {
            if (isEmpty(userEntity.email) && isEmpty(application!!.userEntity!!.mobile)) {
                startActivity(Intent(activity, RegisterBindActivity::class.java))
            } else {
                startActivity(Intent(activity, MyInfoActivity::class.java))
            }
        }
    }

    /**
     * The back key sends the task to the background, and the event is still passed on to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The activity is not finished here, so the service binding, receiver and initTimer stay alive
     * in the background.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    /**
     * Handles the same actions as onCreate except relogin, which while running arrives through
     * RefreshBroadcastReceiver instead.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if ("com.flybird.alcedo.action.disconnect" == intent.action) {
            stopConnectForAnimation()
        } else if ("com.flybird.alcedo.action.connect" == intent.action) {
            startConnectForAnimation()
        } else if ("com.flybird.alcedo.action.exit" == intent.action) {
            application!!.alcedoService?.exit()
            removeALLActivity()
        }
    }

    override fun onStart() {
        super.onStart()
        // Refreshes the screen each time it becomes visible, for example after returning from line
        // selection or account pages.
        setData()
    }

    /**
     * Undoes what onCreate set up: the receiver registration, the repeating init task and the
     * service binding.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(refreshBroadcastReceiver)
        initTimer.cancel()
        ssConnection.disconnect(this)
    }


    override fun onPause() {
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 7 opens the scanner when the first requested permission was granted. Any
        // other outcome, including an empty result array from a cancelled request, shows the
        // camera permission toast.
        if (requestCode == 7) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureActivityForResult()
            } else {
                Toast.makeText(activity, getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Without a loaded user, only the line, contact and proxy mode texts are refreshed. An account
     * with neither email nor mobile shows the register label and both vUser views; otherwise the
     * group name is shown.
     */
    fun setData() {
        if (application!!.userEntity !== null) {
            if (isEmpty(application!!.userEntity!!.email) && isEmpty(application!!.userEntity!!.mobile)) {
                binding.btnOp.setText(R.string.btn_register_self)
                binding.vUser1.visibility = View.VISIBLE
                binding.vUser2.visibility = View.VISIBLE
            } else {
                binding.btnOp.text = application!!.userEntity!!.groupName
                binding.vUser1.visibility = View.GONE
                binding.vUser2.visibility = View.GONE
            }
            // A config isShowReward of 0 counts as already shown. Otherwise a per-user flag keyed
            // "is_show_reward" plus userID is read, with false as the default.
            if (application!!.configEntity?.isShowReward == 0) {
                application!!.isShowReward = true
            } else {
                val keyRewardShow = if (application!!.userEntity !== null) {
                    "is_show_reward" + application!!.userEntity!!.userID
                } else {
                    "is_show_reward"
                }
                application!!.isShowReward = application!!.sharedPreferencesHelper.getSharedPreference(keyRewardShow, false) as Boolean
            }
            // The flag is stored before the dialog opens, so each user sees the reward dialog at
            // most once for these preferences, even if the app is closed while it shows. The
            // dialog itself only appears when userSxid is 0 or below.
            if (!application!!.isShowReward) {
                application!!.isShowReward = true
                val keyRewardShow = if (application!!.userEntity !== null) {
                    "is_show_reward" + application!!.userEntity!!.userID
                } else {
                    "is_show_reward"
                }
                application!!.sharedPreferencesHelper.put(keyRewardShow, true)
                if (application!!.userEntity!!.userSxid <= 0) {
                    val dialog = Dialog(activity, R.style.reward_dialog)
                    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_reward, null)
                    dialog.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    val imgReward = view.findViewById<ImageView>(R.id.img_reward)
                    imgReward.setOnClickListener(InvitationRewardClickListener(activity, dialog))
                    dialog.setContentView(view)
                    // Not cancelable, so the back key and outside taps do not close it.
                    dialog.setCancelable(false)
                    dialog.show()
                    val dialogWindow = dialog.window
                    dialogWindow!!.setWindowAnimations(R.style.reward_dialog_anim)
                    val lp = dialogWindow.attributes
                    dialogWindow.attributes = lp
                }
            }
            binding.tvAccount.text = application!!.userEntity!!.userName
            val dateAll = application!!.userEntity!!.userOverTime
            // Takes the first ten characters of userOverTime. A shorter value throws
            // StringIndexOutOfBoundsException.
            val overDate = dateAll.substring(0, 10)
            binding.tvOverDate.text =
                overDate + " " + this@MainActivity.getString(R.string.over_time)
        }
        if (application!!.currentLineEntity != null) {
            binding.tvCurrentLine.text = application!!.currentLineEntity!!.name
        } else {
            binding.tvCurrentLine.text = getString(R.string.auto_select_desc)
        }
        // configEntity must be loaded here. The contact text is replaced with qqCode only when
        // kefuHtml is empty; otherwise it keeps whatever the layout shows.
        if (isEmpty(application!!.configEntity!!.kefuHtml)) {
            binding.tvContact.text = application!!.configEntity!!.qqCode
        }
        if (ProxyConfig.Instance.globalMode) {
            binding.tvProxyModel.text = getString(R.string.global_model)
        } else {
            binding.tvProxyModel.text = getString(R.string.intelligent_model)
        }
    }

    /**
     * 检查账户过期时间
     *
     * @return 是否显示
     */
    fun showOverTime(): Boolean {
        // Expired means no user or exptimes below 1, and also no private lines, where a null or
        // empty list both count as none. For example, exptimes 0 with one private line is not
        // expired. The result is returned, and the dialog is shown as a side effect.
        val isOverTime =
            ((application!!.userEntity === null || application!!.userEntity!!.exptimes < 1)
                    && (application!!.privateLineDataEntity?.lineEntityList?.isEmpty() != false))
        if (isOverTime) {
            val builder = DialogOkCancel.Builder(activity)
            builder.setTitle(getString(R.string.sweet_tip))
            // Users whose groupID is above 2 get the VIP expiry text; all others, including a
            // missing user, get the trial text.
            builder.setContent(if (application!!.userEntity !== null && application!!.userEntity!!.groupID > 2) getString(R.string.vip_is_over_time) else getString(
                R.string.trial_is_over_time))
            builder.setPositiveButton(this@MainActivity.getString(R.string.to_pay), DialogInterface.OnClickListener { dialog, which ->
                val intent = Intent(activity, BuyPanelActivity::class.java)
                startActivity(intent)
                dialog.dismiss()
            })
            builder.setNegativeButton(getString(R.string.i_know), DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            })
            builder.create().show()
        }
        return isOverTime
    }

    /**
     * Opens the scanner with request code 5; the decoded text comes back in onActivityResult.
     */
    fun startCaptureActivityForResult() {
        val intent = Intent(activity, CaptureActivity::class.java)
        val config = ZxingConfig().apply {
            setShowbottomLayout(true)
            isPlayBeep = true
            isShake = true
            isShowAlbum = true
            isShowFlashLight = true
            isPlayBeep = true
            isShake = true
            isDecodeBarCode = true
            setReactColor(R.color.colorPrimary)
            setFrameLineColor(R.color.colorWhite)
            isFullScreenScan = true
        }
        intent.putExtra("zxingConfig", config)
        startActivityForResult(intent, 5)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 3 and 4 act only on RESULT_OK. Both stop a running connection and post message 29
        // after one second, so the service reconnects with the new line or mode.
        when (requestCode) {
            3 -> {
                // The chosen line id is saved so the next launch prefers it.
                if (Activity.RESULT_OK == resultCode) {
                    // currentLineEntity must already hold the chosen line, because !! throws if it
                    // is null.
                    sharedPreferencesHelper!!.put("line_id", application!!.currentLineEntity!!.id)
                    if (state.canStop) {
                        stopConnectForAnimation()
                    }
                    // Message 29 re-posts itself every second while isConnected is true. For
                    // example, if stopping takes 2.5 s, the checks at 1 s and 2 s wait, and the
                    // one at 3 s connects. If nothing was connected, the first check connects
                    // immediately.
                    handler.sendEmptyMessageDelayed(29, 1000)
                }
            }
            4 -> {
                if (Activity.RESULT_OK == resultCode) {
                    if (ProxyConfig.Instance.globalMode) {
                        binding.tvProxyModel.text = getString(R.string.global_model)
                    } else {
                        binding.tvProxyModel.text = getString(R.string.intelligent_model)
                    }
                    if (state.canStop) {
                        stopConnectForAnimation()
                    }
                    handler.sendEmptyMessageDelayed(29, 1000)
                }
            }
            5 -> {
                // The scan result is only shown as a toast.
                if (resultCode == Activity.RESULT_OK && data !== null) {
                    val codedContent = data.getStringExtra("codedContent")
                    Toast.makeText(activity, codedContent, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun startConnectForAnimation() {
        if (!isClickable) {
            return
        }
        // Returns before touching isClickable, so the user can pick a line and try again.
        if (application!!.currentLineEntity === null) {
            Toast.makeText(activity, getString(R.string.select_line), Toast.LENGTH_SHORT).show()
            return
        }
        isClickable = false
        binding.imgPower.setImageResource(R.mipmap.power_blue)
        startConnectTimer()
        binding.tvConnectStatus.text = getString(R.string.status_connecting)
        if (application!!.currentLineEntity === null) {
            Toast.makeText(activity, getString(R.string.select_line), Toast.LENGTH_SHORT).show()
        } else {
            binding.tvCurrentLine.text = application!!.currentLineEntity!!.name
            // If the service can still stop, this call only stops it. isClickable is reset when
            // Stopped arrives, but no connection starts by itself.
            if (state.canStop) {
                Core.stopService()
            } else {
                // The local proxy and DNS ports are written as strings before every start.
                DataStore.publicStore.putString("portProxy", 1080.toString())
                DataStore.publicStore.putString("portLocalDns", 5450.toString())
                // A database that cannot be opened is rethrown as an IOException; Kotlin does not
                // force a catch, so it leaves this method. An SQLException yields null, and
                // existing profiles are then left in place.
                val profiles = try {
                    PrivateDatabase.profileDao.listAll()
                } catch (e: SQLiteCantOpenDatabaseException) {
                    throw IOException(e)
                } catch (e: SQLException) {
                    Log.e("", "", e)
                    e.printStackTrace()
                    null
                }
                // Any non-null list, even an empty one, clears all profiles and DirectBoot data,
                // so only the profile created next remains.
                profiles?.apply {
                    PrivateDatabase.profileDao.deleteAll()
                    DirectBoot.clean()
                }
                // Builds the profile from the current line. The name joins line name, ssname and
                // user name with "___". Locale.ROOT keeps the lowercased method the same on every
                // device locale. The route selects one of the ACL files written in onCreate.
                val profile = ProfileManager.createProfile().apply {
                    name = application!!.currentLineEntity!!.name + "___" + application!!.currentLineEntity!!.ssname + "___" + application!!.userEntity!!.userName
                    host = application!!.currentLineEntity!!.vpnIP
                    remotePort = application!!.currentLineEntity!!.ssPort
                    password = application!!.currentLineEntity!!.sspwd
                    method = application!!.currentLineEntity!!.sstype.toLowerCase(Locale.ROOT)
                    route = if (ProxyConfig.Instance.globalMode) {
                        "jiandan-all"
                    } else {
                        "jiandan-ss"
                    }
                }
                ProfileManager.updateProfile(profile)
                // Stores the id of the saved profile, falling back to a new profile's id if the
                // lookup returns null.
                DataStore.publicStore.putLong("profileId", (ProfileManager.getProfile(profile.id) ?: ProfileManager.createProfile()).id)
                Core.startService()
            }
        }
    }

    /**
     * viewHide's layout params must be LinearLayout.LayoutParams, or the cast throws. The width is
     * set to 70 dp converted to pixels, and ConnectTimerTask then runs every 50 ms starting
     * immediately.
     */
    fun startConnectTimer() {
        binding.viewHide.visibility = View.VISIBLE
        var layoutParams = binding.viewHide.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = ViewGroupUtilsApi14.dip2px(activity, 70f)
        binding.viewHide.layoutParams = layoutParams
        // The previous timer is not cancelled here, so only the newest one can later be stopped by
        // closeConnectTimer.
        connectTimer = Timer()
        connectTimer!!.schedule(ConnectTimerTask(this), 0, 50)
    }

    fun closeConnectTimer() {
        // Hides viewHide only once a timer exists. connectTimer is not cleared, and cancelling an
        // already cancelled Timer has no effect.
        if (connectTimer != null) {
            connectTimer!!.cancel()
            binding.viewHide.visibility = View.GONE
        }
    }

    /**
     * Shares the isClickable guard with connecting, so disconnects and connects cannot overlap. A
     * service that cannot stop reports no Stopped state, so nothing starts for it.
     */
    fun stopConnectForAnimation() {
        if (!isClickable || !state.canStop) {
            return
        }
        isClickable = false
        // The icon and status text change at once; the final state comes from changeState when
        // Stopped arrives.
        binding.imgPower.setImageResource(R.mipmap.power_gray)
        startConnectTimer()
        binding.tvConnectStatus.text = getString(R.string.status_disconnecting)
        if (state.canStop) {
            Core.stopService()
        }
    }

    /**
     * Only Connected and Stopped change flags, views or start background work; Connecting,
     * Stopping and other states are just logged. Connected starts SendSSConnectRunnable, and
     * handler messages 30 to 33 carry "send ss connect" outcomes.
     */
    fun changeState(state: BaseService.State, msg: String?) {
        this.state = state
        when (state) {
            BaseService.State.Connecting -> Log.d(TAG, "Connecting")
            BaseService.State.Connected -> {
                Log.d(TAG, "Connected")
                isConnected = true
                isClickable = true
                closeConnectTimer()
                binding.imgPower.setImageResource(R.mipmap.power_blue)
                binding.tvConnectStatus.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                binding.tvConnectStatus.text = getString(R.string.status_connected)
                application!!.executorService.execute(
                    SendSSConnectRunnable(
                        this
                    )
                )
            }
            BaseService.State.Stopping -> Log.d(TAG, "Stopping")
            BaseService.State.Stopped -> {
                Log.d(TAG, "Stopped")
                isConnected = false
                isClickable = true
                closeConnectTimer()
                isConnected = false
                binding.imgPower.setImageResource(R.mipmap.power_gray)
                binding.tvConnectStatus.setTextColor(Color.GRAY)
                binding.tvConnectStatus.text = getString(R.string.status_disconnected)
                application!!.executorService.execute(
                    SendSSDisconnectRunnable(
                        this
                    )
                )
                // A message from the service is shown as a long toast, and only when the state is
                // Stopped.
                if (msg != null) Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            }
            else -> Log.d(TAG, state.toString())
        }
    }

    /**
     * Called by ssConnection on ssHandler for every state change while the service is bound.
     */
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        changeState(state, msg)
    }

    /**
     * The bound service reports its current state first, so a connection that is already running
     * shows as connected.
     */
    override fun onServiceConnected(service: IShadowsocksService) {
        // service.state is used as an ordinal index into BaseService.State, so a value outside
        // that range would throw.
        changeState(BaseService.State.values()[service.state], null)
    }

    /**
     * Runs on the main looper so branches can update views and toasts. The optional text comes
     * from the message's data bundle under "msg", defaulting to an empty string.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val data = msg.data
            val exceptionMsg = data.getString("msg", "")
            when (msg.what) {
                // Codes 30, 31 and 33 log the failure and stop the connection; 33 includes the
                // reported text.
                33 -> {
                    Log.i(TAG, "send ss connect fail:$exceptionMsg")
                    stopConnectForAnimation()
                }
                30 -> {
                    Log.i(TAG, "send ss connect fail:" + getString(R.string.error_access))
                    stopConnectForAnimation()
                }
                31 -> {
                    Log.i(TAG, "send ss connect fail:" + getString(R.string.error_data_format))
                    stopConnectForAnimation()
                }
                32 -> {
                    Log.i(TAG, "send ss connect success")
                    val configEntity = application!!.configEntity
                    // A positive ssLoopTime in seconds is stored in milliseconds before
                    // AlcedoService starts with the loop action. For example, 60 becomes 60000. A
                    // config of 0 or below starts nothing.
                    if (configEntity != null && configEntity.ssLoopTime > 0) {
                        AlcedoService.ssLoopTime = configEntity.ssLoopTime * 1000
                        val intent = Intent(activity, AlcedoService::class.java)
                        intent.action = "com.flybird.alcedo.action.send.ss.connect.start"
                        startService(intent)
                    }
                }
                // The remaining codes only show toasts, and unlisted codes are ignored.
                51 -> {
                    Toast.makeText(activity, exceptionMsg, Toast.LENGTH_SHORT).show()
                }
                48 -> Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show()
                49 -> Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show()
                1 -> Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
                3 -> Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show()
                50 -> Toast.makeText(activity, getString(R.string.sign_in_success), Toast.LENGTH_SHORT).show()
                20 -> Toast.makeText(activity, getString(R.string.error_no_login), Toast.LENGTH_SHORT).show()
                // Polls once per second until isConnected is false, then starts a new connection.
                29 -> {
                    if (isConnected) {
                        sendEmptyMessageDelayed(29, 1000)
                    } else {
                        startConnectForAnimation()
                    }
                }
                else -> {
                }
            }
        }
    }

    companion object {
        /**
         * Starts the main screen in a new task, for example after the language was switched and
         * every activity was finished.
         */
        @JvmStatic
        fun newActivity(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK removes any
            // activities still in that task first.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }
}
