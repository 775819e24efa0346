// Stand-in for shadowsocks-android's core aidl.ShadowsocksConnection: binds a screen to the in-memory service.
// Every call to the callback is posted on the handler given here, never made inline.
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import com.github.shadowsocks.bg.BaseService

/** listenForDeath: the stand-in service lives in the app's own process, so there is no binder to die. */
class ShadowsocksConnection(private val handler: Handler, listenForDeath: Boolean) {
    /**
     * Here onServiceDisconnected and onBinderDied are never called, and shadowsocks-android's
     * traffic callbacks are absent.
     */
    interface Callback {
        /** Each state the service moves to; msg is the reason when it stops on an error. */
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)

        fun onServiceConnected(service: IShadowsocksService)

        fun onServiceDisconnected() {}

        fun onBinderDied() {}
    }

    @Volatile
    private var callback: Callback? = null

    /** Binds once: onServiceConnected follows on the handler, then every state change. */
    fun connect(context: Context, callback: Callback) {
        if (this.callback != null) return
        this.callback = callback
        BaseService.Service.attach(this)
        handler.post { this.callback?.onServiceConnected(BaseService.Service) }
    }

    /** Unbinds; calls already posted but not yet run are dropped. */
    fun disconnect(context: Context) {
        BaseService.Service.detach(this)
        callback = null
    }

    internal fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        handler.post { callback?.stateChanged(state, profileName, msg) }
    }
}
