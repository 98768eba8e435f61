/*
 * Keeps a Compose-observable in-memory list of favorited NameResult entries and mirrors it to
 * SharedPreferences as one JSON array string. init must run first: it opens the preferences once
 * and loads the stored array into the list. Until then, adds and removes change only memory. Each
 * change through addFavorite or removeFavorite rewrites the whole array. Entries are matched by
 * name alone, so changes made through these methods keep at most one entry per name.
 */
package com.example.myapplication.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.myapplication.model.NameResult
import org.json.JSONArray
import org.json.JSONObject

object FavoritesManager {
    private const val PREF_NAME = "favorites_prefs"
    private const val KEY_FAVORITES = "favorites_list"

    private var prefs: SharedPreferences? = null
    /**
     * getFavorites hands this list out directly, so UI that reads it recomposes on changes.
     * Callers that mutate it bypass both saving and the name check.
     */
    private val favorites = mutableStateListOf<NameResult>()

    fun getFavorites(): SnapshotStateList<NameResult> = favorites

    fun init(context: Context) {
        // This guard makes repeat calls no-ops, so storage is loaded only once per process. A
        // later init with another context is ignored.
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            loadFavorites()
        }
    }

    private fun loadFavorites() {
        // A missing key defaults to an empty array, which gives an empty list.
        val json = prefs?.getString(KEY_FAVORITES, "[]")
        // If the JSONArray constructor throws on a malformed string, the list stays unchanged. A
        // failure partway through the loop keeps the entries added so far, because clear has
        // already run.
        try {
            val jsonArray = JSONArray(json)
            favorites.clear()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                // The opt getters fill missing keys with defaults instead of throwing: an empty
                // string for text fields and NaN for score.
                val item = NameResult(
                    id = obj.optString("id"),
                    name = obj.optString("name"),
                    score = obj.optDouble("score"),
                    wuxing = obj.optString("wuxing"),
                    sex = obj.optString("sex"),
                    num = obj.optString("num"),
                    pinyin = obj.optString("pinyin"),
                    explanation = obj.optString("explanation"),
                    moral = obj.optString("moral")
                )
                favorites.add(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveFavorites() {
        val jsonArray = JSONArray()
        favorites.forEach { item ->
            val obj = JSONObject()
            obj.put("id", item.id)
            obj.put("name", item.name)
            obj.put("score", item.score)
            obj.put("wuxing", item.wuxing)
            obj.put("sex", item.sex)
            obj.put("num", item.num)
            obj.put("pinyin", item.pinyin)
            obj.put("explanation", item.explanation)
            obj.put("moral", item.moral)
            jsonArray.put(obj)
        }
        // Does nothing when init has not run, because prefs is null. apply writes to disk
        // asynchronously.
        prefs?.edit()?.putString(KEY_FAVORITES, jsonArray.toString())?.apply()
    }

    fun addFavorite(name: NameResult) {
        // Compares by name only, so a different NameResult with an already-saved name is ignored
        // and nothing is written.
        if (favorites.none { it.name == name.name }) {
            favorites.add(name)
            saveFavorites()
        }
    }

    fun removeFavorite(name: NameResult) {
        // An explicit iterator allows removal during the scan. break stops after the first match,
        // and nothing is saved when no entry matches.
        val iterator = favorites.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().name == name.name) {
                iterator.remove()
                saveFavorites()
                break
            }
        }
    }

    /**
     * Both branches match by name, so toggling an equal-named object removes the stored entry even
     * if its other fields differ.
     */
    fun toggleFavorite(name: NameResult) {
        if (isFavorite(name)) {
            removeFavorite(name)
        } else {
            addFavorite(name)
        }
    }

    fun isFavorite(name: NameResult): Boolean {
        return favorites.any { it.name == name.name }
    }
}
