// Stand-in for shadowsocks-android's core aidl.IShadowsocksService: the bound service as a connection sees it.
package com.github.shadowsocks.aidl

/**
 * Unlike shadowsocks-android's interface, this one has no getProfileName and no callback
 * registration.
 */
interface IShadowsocksService {
    /** The service's current state, as the ordinal of BaseService.State. */
    val state: Int
}
