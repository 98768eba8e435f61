/*
 * Sends user feedback as a form POST to submit_feedback.php on a background IO thread and turns
 * the JSON reply into a Result. One OkHttpClient is shared by all calls. The reply's status field
 * decides success or failure, and its message field becomes the success value or the exception
 * text.
 */
package com.example.myapplication.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object FeedbackManager {
    private val client = OkHttpClient()
    private const val BASE_URL = "https://api.service.example/app_api/"

    suspend fun submitFeedback(username: String?, type: String, content: String, contact: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val formBuilder = FormBody.Builder()
            // The username field is left out entirely when null or empty, so anonymous feedback
            // sends only type, content and contact.
            if (!username.isNullOrEmpty()) formBuilder.add("username", username)
            formBuilder.add("type", type)
            formBuilder.add("content", content)
            formBuilder.add("contact", contact)
            
            val formBody = formBuilder.build()

            val request = Request.Builder()
                .url(BASE_URL + "submit_feedback.php")
                .post(formBody)
                .build()

            val response = client.newCall(request).execute()
            val responseBody = response.body?.string()

            if (responseBody != null) {
                val json = JSONObject(responseBody)
                // optString does not throw when status is absent, so such a reply counts as a
                // failure rather than a parse error.
                if (json.optString("status") == "success") {
                    return@withContext Result.success(json.optString("message", "提交成功"))
                } else {
                    return@withContext Result.failure(Exception(json.optString("message", "提交失败")))
                }
            } else {
                return@withContext Result.failure(Exception("Empty response"))
            }
        } catch (e: Exception) {
            // Both transport errors and malformed JSON thrown by the JSONObject constructor come
            // back here as a failed Result.
            return@withContext Result.failure(e)
        }
    }
}
