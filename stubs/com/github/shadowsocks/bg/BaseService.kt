// Stand-in for shadowsocks-android's core bg.BaseService: the service states, and one in-memory service that
// Core.startService()/stopService() move through them and that every ShadowsocksConnection is told about.
// No tunnel is opened and no traffic flows.
package com.github.shadowsocks.bg

import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import java.util.concurrent.CopyOnWriteArrayList

object BaseService {
    /** canStop: the service is starting or running, so a stop request applies. */
    enum class State(val canStop: Boolean = false) {
        Idle,
        Connecting(true),
        Connected(true),
        Stopping,
        Stopped,
    }

    internal object Service : IShadowsocksService {
        @Volatile
        private var current = State.Idle
        private var profileName: String? = null
        private val connections = CopyOnWriteArrayList<ShadowsocksConnection>()

        override val state: Int get() = current.ordinal

        fun attach(connection: ShadowsocksConnection) {
            connections.addIfAbsent(connection)
        }

        fun detach(connection: ShadowsocksConnection) {
            connections.remove(connection)
        }

        /** Idle -> Connecting -> Connected for the profile chosen in the public store; without that
         *  profile it goes Connecting -> Stopping -> Stopped with the reason. */
        @Synchronized
        fun start() {
            val profile = ProfileManager.getProfile(DataStore.publicStore.getLong("profileId") ?: 0L)
            profileName = profile?.name
            changeState(State.Connecting)
            if (profile == null) {
                changeState(State.Stopping)
                changeState(State.Stopped, "Profile not found")
                end()
                return
            }
            // shadowsocks-android reaches Connected only after its native processes start,
            // asynchronously; here it follows Connecting at once, and no network is used.
            changeState(State.Connected)
        }

        /** Connecting/Connected -> Stopping -> Stopped; a service that is not running is left as it is. */
        @Synchronized
        fun stop() {
            if (!current.canStop) return
            changeState(State.Stopping)
            changeState(State.Stopped)
            end()
        }

        @Synchronized
        fun reset() {
            end()
            connections.clear()
        }

        /** After Stopped the service ends, so a connection bound later finds a fresh one in Idle. */
        private fun end() {
            current = State.Idle
            profileName = null
        }

        private fun changeState(state: State, msg: String? = null) {
            current = state
            for (connection in connections) connection.stateChanged(state, profileName, msg)
        }
    }
}
