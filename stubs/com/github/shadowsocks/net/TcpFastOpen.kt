// Stand-in for shadowsocks-android's core net.TcpFastOpen: the host offers no kernel TCP Fast Open switch.
package com.github.shadowsocks.net

object TcpFastOpen {
    /** Whether the kernel sends with TCP Fast Open; never here. */
    val sendEnabled: Boolean get() = false

    /** Would ask root to turn Fast Open on; there is nothing to turn on here. */
    fun enableTimeout() {
    }
}
