// Stand-in for shadowsocks-android's core database.Profile: the server settings of one VPN profile.
package com.github.shadowsocks.database

/**
 * Every field here starts empty or zero, unlike shadowsocks-android, whose defaults include remote
 * port 8388.
 */
class Profile {
    var id: Long = 0
    var name: String? = ""
    var host: String = ""
    var remotePort: Int = 0
    var password: String = ""
    var method: String = ""
    /** Name of the ACL file (without ".acl") in Core.deviceStorage's no-backup directory. */
    var route: String = ""
}
