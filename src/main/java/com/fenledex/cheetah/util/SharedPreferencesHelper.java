/*
 * The constructor opens the file and one editor, and every put reuses that editor;
 * saveSharedPreference is the same as put. The value's runtime class picks the typed setter, and
 * the default's runtime class picks the typed getter. A key should therefore be read with a
 * default of the type it was written with.
 */
package com.fenledex.cheetah.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file. The stored type follows the value (or, when
 * reading, the default): String, Integer, Boolean, Float or Long; a null default reads a String.
 */
public class SharedPreferencesHelper {
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Stores value under key and commits at once.
     */
    public void put(String key, Object value) {
        // Types not matched below, such as Double, are stored as their toString text.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            // A null string in the editor removes the key, so later reads return the default.
            editor.putString(key, null);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public void saveSharedPreference(String key, Object value) {
        put(key, value);
    }

    /**
     * The value under key, read with the type of defaultObject, or defaultObject when absent.
     */
    public Object getSharedPreference(String key, Object defaultObject) {
        // Reading with a default of another type than the stored one throws ClassCastException,
        // e.g. getSharedPreference(k, 0) after put(k, "5").
        if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        } else {
            // A default of any type not listed above, such as a Double, fails this cast with
            // ClassCastException.
            return sharedPreferences.getString(key, (String) defaultObject);
        }
    }
}
