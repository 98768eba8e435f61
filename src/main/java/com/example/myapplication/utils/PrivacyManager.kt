/*
 * Persists a single privacy-policy agreement flag in its own preferences file. init must run
 * first: before it, reads return false and writes are dropped.
 */
package com.example.myapplication.utils

import android.content.Context
import android.content.SharedPreferences

object PrivacyManager {
    private const val PREF_NAME = "privacy_prefs"
    private const val KEY_IS_AGREED = "is_privacy_policy_agreed"

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
    }

    fun isAgreed(): Boolean {
        return prefs?.getBoolean(KEY_IS_AGREED, false) ?: false
    }

    fun setAgreed(agreed: Boolean) {
        // apply saves asynchronously, but isAgreed sees the new value at once.
        prefs?.edit()?.putBoolean(KEY_IS_AGREED, agreed)?.apply()
    }
}
