// Stand-in for shadowsocks-android's core utils.DirectBoot: no direct-boot copy of the profile and no traffic
// counters are kept, so both calls have nothing to do.
package com.github.shadowsocks.utils

object DirectBoot {
    /** Would save the running profile's traffic counters; no traffic flows here. */
    fun flushTrafficStats() {
    }

    /** Would delete the direct-boot copy of the profile; none is made here. */
    fun clean() {
    }
}
