/*
 * The constructor loads or creates the id only on the first construction in a process; later
 * constructions find uuid already set and skip the preferences.
 */
package com.fenledex.cheetah.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this installation: made once, kept in the preferences file "device_id.xml",
 * and then read back into uuid by every later instance.
 */
public class DeviceUUIDFactory {
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";

    public static volatile UUID uuid;

    public DeviceUUIDFactory(Context context) {
        if (uuid == null) {
            // Checked again under the class lock, so two threads constructing at once create only
            // one UUID.
            synchronized (DeviceUUIDFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        uuid = UUID.randomUUID();
                        // commit writes synchronously, so the new id is on disk before the
                        // constructor returns.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }
}
