/*
 * Limits free use to MAX_FREE_USAGE per calendar day with a dated counter in SharedPreferences.
 * Both reading and incrementing compare the stored date string to today's, and a mismatch counts
 * as a new day with the count reset. Callers are expected to check canUse before an action and
 * call incrementUsage after it, but nothing here enforces that order.
 */
package com.example.myapplication.utils

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UsageManager {
    private const val PREF_NAME = "app_usage_prefs"
    private const val KEY_DATE = "last_usage_date"
    private const val KEY_COUNT = "daily_usage_count"
    private const val MAX_FREE_USAGE = 3

    fun getRemainingUsage(context: Context): Int {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // The empty default never equals a formatted date, so a first run counts as a fresh day.
        val lastDate = prefs.getString(KEY_DATE, "")
        val currentDate = getCurrentDate()

        if (lastDate != currentDate) {
            return MAX_FREE_USAGE
        }

        val count = prefs.getInt(KEY_COUNT, 0)
        // For example, a count of 2 gives 1 remaining, and a count of 5 gives 0 rather than -2.
        return (MAX_FREE_USAGE - count).coerceAtLeast(0)
    }

    fun canUse(context: Context): Boolean {
        return getRemainingUsage(context) > 0
    }

    fun incrementUsage(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val lastDate = prefs.getString(KEY_DATE, "")
        val currentDate = getCurrentDate()
        val editor = prefs.edit()

        // The first use on a new day stores the date and restarts the count at 1 instead of adding
        // to the stale count.
        if (lastDate != currentDate) {
            editor.putString(KEY_DATE, currentDate)
            editor.putInt(KEY_COUNT, 1)
        } else {
            val count = prefs.getInt(KEY_COUNT, 0)
            // There is no cap here, so counts past the limit keep growing; getRemainingUsage
            // clamps them.
            editor.putInt(KEY_COUNT, count + 1)
        }
        editor.apply()
    }

    private fun getCurrentDate(): String {
        // Uses the default time zone, so the daily reset follows local midnight.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }
}
