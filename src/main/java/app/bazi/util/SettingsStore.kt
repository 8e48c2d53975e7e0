/*
 * A thin wrapper over the default SharedPreferences. getInstance wraps them anew on every call, so
 * all instances read and write one preference file.
 */
package app.bazi.util

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's settings: the default SharedPreferences, the same store the settings screen
 * (res/xml/pref) writes, so a changed setting reaches the chart.
 */
class SettingsStore private constructor(private val prefs: SharedPreferences) {

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    /**
     * apply updates the in-memory values at once and writes them to disk in the background, so a
     * following get sees the new value right away.
     */
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    companion object {
        @JvmStatic
        fun getInstance(context: Context): SettingsStore =
            SettingsStore(PreferenceManager.getDefaultSharedPreferences(context))
    }
}
