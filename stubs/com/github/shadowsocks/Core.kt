// Stand-in for shadowsocks-android's core Core object: the app handle, device storage, and the calls that start
// and stop the VPN service, here the in-memory BaseService.Service (state changes only; no tunnel).
package com.github.shadowsocks

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.preference.DataStore

object Core {
    private var application: Application? = null

    /** Set first in Application.onCreate. A new Application is a new process, so the in-memory service, its
     *  connections, the profiles and the public store start empty again. */
    var app: Application
        get() = application ?: throw UninitializedPropertyAccessException("Core.app has not been set")
        set(value) {
            application = value
            // shadowsocks-android only stores the app; this setter also empties the service, the
            // profiles and the public store.
            BaseService.Service.reset()
            PrivateDatabase.profileDao.deleteAll()
            DataStore.publicStore.clear()
        }

    /** Opens the app's own screen; assigned by the app. */
    lateinit var configureIntent: (Context) -> PendingIntent

    /** Storage that is readable before the user unlocks (API 24+), otherwise the app itself. */
    val deviceStorage: Context
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) app.createDeviceProtectedStorageContext() else app

    val packageInfo: PackageInfo
        get() = app.packageManager.getPackageInfo(app.packageName, 0)

    /** The stand-in service posts no notifications, so there are no channels to create. */
    fun updateNotificationChannels() {
    }

    /** Starts the service for the profile whose id is in DataStore.publicStore "profileId". */
    fun startService() = BaseService.Service.start()

    /**
     * shadowsocks-android sends a close broadcast instead; here the service stops at once, on this
     * thread.
     */
    fun stopService() = BaseService.Service.stop()
}
