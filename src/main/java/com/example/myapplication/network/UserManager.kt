/*
 * Keeps the signed-in user's session as Compose observable state in a process-wide singleton, and
 * saves the current and last username to SharedPreferences. Nothing is saved until init has run,
 * because every edit goes through the nullable prefs. login and logout change local state at once.
 * refreshUserInfo fetches the VIP and promo fields on an IO thread and assigns them on the main
 * thread.
 */
package com.example.myapplication.network

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.net.URLEncoder

object UserManager {
    private const val PREF_NAME = "user_prefs"
    private const val KEY_CURRENT_USER = "current_user"
    private const val KEY_LAST_USERNAME = "last_username"
    private const val KEY_LAST_PASSWORD = "last_password"
    private const val BASE_URL = "https://api.service.example/user_api/"

    private val client = OkHttpClient()
    
    /**
     * These are Compose state, so UI that reads them recomposes when they change, and the private
     * setters leave this object's methods as the only writers.
     */
    var currentUser: String? by mutableStateOf(null)
        private set
        
    var userId: Int by mutableStateOf(0)
        private set

    var isVip: Boolean by mutableStateOf(false)
        private set

    var vipExpireTime: String? by mutableStateOf(null)
        private set

    var promoRemaining: Int by mutableStateOf(0)
        private set

    var hasRedeemedPromo: Boolean by mutableStateOf(false)
        private set

    var lastUsername: String? by mutableStateOf(null)
        private set

    var lastPassword: String? by mutableStateOf(null)
        private set
    
    /**
     * Stays null until init runs, and this null is also what lets init load only once.
     */
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Only the first call loads anything, so later calls with a different context are ignored.
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            currentUser = prefs?.getString(KEY_CURRENT_USER, null)
            lastUsername = prefs?.getString(KEY_LAST_USERNAME, null)
            lastPassword = prefs?.getString(KEY_LAST_PASSWORD, null)
        }
    }

    /**
     * Passing a null password leaves any earlier lastPassword in memory untouched.
     */
    fun login(username: String, password: String? = null) {
        currentUser = username
        lastUsername = username
        val editor = prefs?.edit()
        editor?.putString(KEY_CURRENT_USER, username)
        editor?.putString(KEY_LAST_USERNAME, username)
        if (password != null) {
            // 密码只留在内存里填表，不以明文写入 SharedPreferences（旧版本存下的一并删除）
            lastPassword = password
            editor?.remove(KEY_LAST_PASSWORD)
        }
        editor?.apply()
        // 初始化为非 VIP，等待后续从服务器拉取
        isVip = false
    }

    fun logout() {
        currentUser = null
        userId = 0
        isVip = false
        vipExpireTime = null
        promoRemaining = 0
        hasRedeemedPromo = false
        // Only the current-user key is removed, so lastUsername and an in-memory lastPassword
        // outlive logout.
        prefs?.edit()?.remove(KEY_CURRENT_USER)?.apply()
    }

    fun isLoggedIn(): Boolean = currentUser != null

    suspend fun refreshUserInfo() {
        // A logged-out state makes no request at all.
        val username = currentUser ?: return
        withContext(Dispatchers.IO) {
            try {
                val request = Request.Builder()
                    .url("${BASE_URL}get_user_info.php?username=${URLEncoder.encode(username, "UTF-8")}")
                    .build()
                
                val response = client.newCall(request).execute()
                response.body?.string()?.let { 
                    val json = JSONObject(it)
                    // Any other status, or a body that fails to parse (caught below), leaves the
                    // fields unchanged.
                    if (json.optString("status") == "success") {
                        // If "user" is missing, every field below falls back to zero or null, so a
                        // bare success resets the user to non-VIP.
                        val userObj = json.optJSONObject("user")
                        
                        // 预解析所有状态，再切回主线程统一更新
                        val newId = userObj?.optInt("id", 0) ?: 0
                        val newVip = userObj?.optInt("is_vip", 0) ?: 0
                        // A missing key gives an empty string and a JSON null may come back as the
                        // text "null", and both become Kotlin null.
                        val newExpire = userObj?.optString("vip_expire_time").let { e -> if (e == "null" || e.isNullOrEmpty()) null else e }
                        val newPromo = userObj?.optInt("promo_remaining", 0) ?: 0
                        val newRedeemed = userObj?.optInt("has_redeemed_promo", 0) ?: 0

                        withContext(Dispatchers.Main) {
                            userId = newId
                            // Only the value 1 counts as VIP, so 0 or 2 both give false.
                            isVip = newVip == 1
                            vipExpireTime = newExpire
                            promoRemaining = newPromo
                            hasRedeemedPromo = newRedeemed == 1
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
