/*
 * Asks the server to spend one promo use for a user and reports the outcome as a Result instead of
 * throwing.
 */
package com.example.myapplication.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object PromoManager {
    private val client = OkHttpClient()
    private const val BASE_URL = "https://api.service.example/user_api/"

    /** Spends one of the user's promo uses on the server. */
    suspend fun consumePromoOnce(username: String): Result<String> = withContext(Dispatchers.IO) {
        // The blocking OkHttp execute call runs on Dispatchers.IO through withContext.
        try {
            val request = Request.Builder()
                .url(BASE_URL + "consume_promo.php")
                .post(FormBody.Builder().add("username", username).build())
                .build()
            // A missing body returns a failure early from withContext.
            val responseBody = client.newCall(request).execute().body?.string()
                ?: return@withContext Result.failure(Exception("Empty response"))
            val json = JSONObject(responseBody)
            // Only the status "success" counts; any other status gives a failure carrying the
            // server's message or a default one.
            if (json.optString("status") == "success") {
                Result.success(json.optString("message", "使用成功"))
            } else {
                Result.failure(Exception(json.optString("message", "使用失败")))
            }
        } catch (e: Exception) {
            // Network and JSON errors both end up as a failure here.
            Result.failure(e)
        }
    }
}
