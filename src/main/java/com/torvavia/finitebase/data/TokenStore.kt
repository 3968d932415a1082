/*
 * Stores one session token in private shared preferences, read fresh from storage on each access.
 */
package com.torvavia.finitebase.data

import android.content.Context
import androidx.core.content.edit

/** Persists the session token in shared preferences. */
class TokenStore(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("finitebase", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) {
            // Null removes the key, so the getter then returns its null default.
            prefs.edit { if (value == null) remove(KEY_TOKEN) else putString(KEY_TOKEN, value) }
        }

    fun clear() { token = null }

    companion object { private const val KEY_TOKEN = "session_token" }
}
