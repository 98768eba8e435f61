package com.example.myapplication

import android.content.Context
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.myapplication.network.UserManager
import com.example.myapplication.utils.FavoritesManager
import com.example.myapplication.utils.PrivacyManager
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.rules.ExternalResource

/**
 * The managers are singletons that outlive one Robolectric test's application: point them at the
 * new one before MainActivity starts, with privacy consent given unless a test asks otherwise, and
 * with [user] signed in when one is given.
 */
class FreshApp(private val agreed: Boolean = true, private val user: String? = null) : ExternalResource() {
    override fun before() {
        for (manager in listOf(UserManager, FavoritesManager, PrivacyManager)) {
            manager.javaClass.getDeclaredField("prefs").apply { isAccessible = true }.set(manager, null)
        }
        FavoritesManager.getFavorites().clear()
        UserManager.logout()
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_privacy_policy_agreed", agreed).commit()
        if (user != null) context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putString("current_user", user).commit()
    }
}

/** A name not used by any other test, so that the stand-in's users don't carry over. */
fun uniqueName(prefix: String) = prefix + System.nanoTime()

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Types the surname and confirms the date sheet on the date it opens with (2024-01-01 00:00, solar). */
fun AndroidComposeTestRule<*, *>.fillForm(surname: String) {
    onNodeWithText("请输入姓氏").performTextInput(surname)
    onNodeWithText("请选择生日").performClick()
    onNodeWithText("确定").performClick()
    waitForText("2024年1月1日 00:00")
}

/** A client whose every call is answered with [code] and [body], without the network. */
fun cannedClient(code: Int, body: String): OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
    Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
        .body(body.toResponseBody()).build()
}.build()
