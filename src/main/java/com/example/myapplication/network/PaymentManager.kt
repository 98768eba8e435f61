/*
 * Talks to the same app_api backend for payments: it reads a configuration value by key and
 * creates a payment order. Both calls switch to Dispatchers.IO, run the request synchronously on
 * one shared OkHttpClient and map the JSON reply to a Result. A status of success yields the
 * value, or a PaymentOrder built from order_no and pay_url. Any other status turns the server's
 * message into the failure. Transport exceptions are returned as failures, not thrown.
 */
package com.example.myapplication.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object PaymentManager {

    val client = OkHttpClient()

    private const val BASE_URL = "https://api.service.example/app_api/"

    /**
     * Pairs the server-issued order number with the pay_url the server returned for that order.
     */
    data class PaymentOrder(
        val orderNo: String,
        val payUrl: String
    )

    suspend fun getConfig(key: String): Result<String> = withContext(Dispatchers.IO) {
        val url = "${BASE_URL}get_config.php?key=$key"
        val request = Request.Builder().url(url).get().build()

        try {
            val response = client.newCall(request).execute()
            val responseString = response.body?.string()

            // Unlike createOrder, a non-2xx status is reported as a generic network error even
            // when the body holds JSON.
            if (response.isSuccessful && responseString != null) {
                try {
                    val json = JSONObject(responseString)
                    if (json.getString("status") == "success") {
                        Result.success(json.getString("value"))
                    } else {
                        Result.failure(Exception(json.getString("message")))
                    }
                } catch (e: Exception) {
                    // getString throws on a missing field, so a reply lacking status, value or
                    // message lands here as a parse error.
                    Result.failure(Exception("Parse error"))
                }
            } else {
                Result.failure(Exception("Network error"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    suspend fun createOrder(
        userId: Int, 
        amount: Double, 
        paymentMethod: String
    ): Result<PaymentOrder> = withContext(Dispatchers.IO) {
        // amount is sent through Double.toString, so 9.9 goes out as "9.9" and 10 as "10.0".
        val formBody = FormBody.Builder()
            .add("user_id", userId.toString())
            .add("amount", amount.toString())
            .add("payment_method", paymentMethod)
            .build()

        val request = Request.Builder()
            .url(BASE_URL + "create_order.php")
            .post(formBody)
            .build()
            
        try {
            val response = client.newCall(request).execute()
            val responseString = response.body?.string()
            
            // The HTTP status is not checked here. Any body is parsed, and the status code appears
            // in the message only when the body is null.
            if (responseString != null) {
                try {
                    val json = JSONObject(responseString)
                    if (json.getString("status") == "success") {
                        val orderNo = json.getString("order_no")
                        val payUrl = json.getString("pay_url")
                        Result.success(PaymentOrder(orderNo, payUrl))
                    } else {
                        Result.failure(Exception(json.getString("message")))
                    }
                } catch (e: Exception) {
                    // Unparseable reply: report at most the first 200 characters
                    val preview = if (responseString.length > 200) responseString.substring(0, 200) + "..." else responseString
                    Result.failure(Exception("Server error: $preview"))
                }
            } else {
                Result.failure(Exception("Network error: ${response.code}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    

}
