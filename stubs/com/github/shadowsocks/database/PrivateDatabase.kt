// Stand-in for shadowsocks-android's core database.PrivateDatabase: the profile table, kept in memory.
package com.github.shadowsocks.database

object PrivateDatabase {
    val profileDao = ProfileDao()
}

class ProfileDao {
    private val profiles = LinkedHashMap<Long, Profile>()
    private var nextId = 1L

    @Synchronized
    fun listAll(): List<Profile> = profiles.values.toList()

    @Synchronized
    fun deleteAll(): Int {
        val count = profiles.size
        profiles.clear()
        return count
    }

    /** Stores a new profile under the next free id, as an auto-increment key would. */
    @Synchronized
    internal fun create(profile: Profile): Profile {
        // shadowsocks-android's Room insert returns just the new row id; this sets the id on the
        // profile and returns the profile.
        profile.id = nextId++
        profiles[profile.id] = profile
        return profile
    }

    @Synchronized
    internal fun update(profile: Profile) {
        if (profiles.containsKey(profile.id)) profiles[profile.id] = profile
    }

    @Synchronized
    internal operator fun get(id: Long): Profile? = profiles[id]
}
