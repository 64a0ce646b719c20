package app.connection

import android.content.SharedPreferences

/** The app's plain settings. */
class PreferencesHolder(@JvmField val preferences: SharedPreferences)
