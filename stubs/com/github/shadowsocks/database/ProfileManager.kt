// Stand-in for shadowsocks-android's core database.ProfileManager: creates, saves and reads profiles in
// PrivateDatabase (in memory).
package com.github.shadowsocks.database

object ProfileManager {
    fun createProfile(): Profile = PrivateDatabase.profileDao.create(Profile())

    /**
     * An unknown id is ignored here; shadowsocks-android's updateProfile fails its check with
     * IllegalStateException.
     */
    fun updateProfile(profile: Profile) = PrivateDatabase.profileDao.update(profile)

    fun getProfile(id: Long): Profile? = PrivateDatabase.profileDao[id]
}
