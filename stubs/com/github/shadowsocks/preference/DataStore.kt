// Stand-in for shadowsocks-android's core preference.DataStore: the public key-value store the app writes the
// ports and the chosen profile id into (kept in memory), and the two settings the app reads (both off).
package com.github.shadowsocks.preference

object DataStore {
    val publicStore = KeyValueStore()

    /** Direct-boot support is never switched on here. */
    val directBootAware: Boolean get() = false

    /** TCP Fast Open is never switched on here. */
    val tcpFastOpen: Boolean get() = false
}

class KeyValueStore {
    private val values = HashMap<String, Any?>()

    @Synchronized
    fun putString(key: String, value: String?) {
        values[key] = value
    }

    @Synchronized
    fun putLong(key: String, value: Long) {
        values[key] = value
    }

    @Synchronized
    fun getLong(key: String): Long? = values[key] as? Long

    @Synchronized
    internal fun clear() = values.clear()
}
