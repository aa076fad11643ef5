package com.fentafen.athome.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object DefaultPrefs {
    /**
     * Stays null until init runs. Before that, readString returns null and writeString does
     * nothing.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Reads a string out of default shared preference
     * @param key Key to read
     * @param defaultValue Default value, if none exists
     * @return the value, either stored value, or default
     */
    fun readString(key: String, defaultValue: String): String? {
        return prefs?.getString(key, defaultValue)
    }

    fun init(context: Context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun writeString(key: String, value: String) {
        prefs?.apply {
            edit().putString(key, value).apply()
        }
    }
}
