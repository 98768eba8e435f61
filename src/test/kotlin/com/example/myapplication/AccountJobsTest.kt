/*
 * Drives MainActivity through sign-in, VIP payment, feedback and the voting poster under
 * Robolectric, asserting on Compose nodes, toasts, SharedPreferences, UserManager state and
 * shadowed Android views. Each test starts from a reset app, because FreshApp runs as the outer
 * rule before the Compose rule launches the activity. The helpers click text-labelled clickable
 * nodes and dispatch back presses on the UI thread. They also walk the classic View tree to reach
 * WebView and TextView instances that Compose semantics does not expose.
 */
package com.example.myapplication

import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.myapplication.model.NameResult
import com.example.myapplication.network.UserManager
import com.example.myapplication.utils.FavoritesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshApp()).around(rule)

    /**
     * Requiring a click action as well as the text picks the button when the same text is also
     * shown as a plain label.
     */
    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * Goes through runOnUiThread because OnBackPressedDispatcher callbacks must run on the main
     * thread.
     */
    private fun pressBack() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /**
     * Pre-order, depth-first list of this view and all its descendants; a view that is not a
     * ViewGroup yields just itself.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private inline fun <reified T : View> View.find(): List<T> = all().filterIsInstance<T>()

    /**
     * An empty form must be refused with a toast. After sign-in no stored user_prefs value may
     * equal the password, yet after sign-out the form still refills the username and UserManager
     * still holds the last password.
     */
    @Test fun signInFillsFromLastTimeAndSignOutClears() {
        val user = uniqueName("login")
        click("我的")
        click("登录")
        // The first 登录 opened the form; this one submits it empty.
        click("登录")
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("用户名").performTextInput(user)
        rule.onNodeWithText("密码").performTextInput("secret")
        click("登录")
        rule.waitForText("免费起名机会: 1次")
        // Checks every value in user_prefs, so the password may not appear under any key.
        assertFalse(rule.activity.getSharedPreferences("user_prefs", 0).all.containsValue("secret"))
        rule.onNodeWithText(user).assertExists()
        rule.onNodeWithText("普通用户").assertExists()
        // A positive server id and no VIP expiry mark an ordinary new account.
        assertTrue(UserManager.userId > 0)
        assertNull(UserManager.vipExpireTime)
        click("退出登录")
        rule.onNodeWithText("未登录").assertExists()
        // Signing out drops the promo count to zero.
        assertEquals(0, UserManager.promoRemaining)
        click("登录")
        rule.onNodeWithText(user).assertExists()
        assertEquals("secret", UserManager.lastPassword)
    }

    /**
     * Paying must be refused first when signed out, then while userId is still 0 after sign-in.
     * Once synced and with Alipay chosen, it must open a WebView on the new order's pay page, and
     * back must return to the VIP page.
     */
    @Test fun vipPaymentOpensThePayPageOfANewOrder() {
        click("开通VIP")
        rule.waitForText("¥29.9")
        click("立即支付")
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        // Signing in through UserManager instead of the UI lets the next tap land while userId is
        // still 0, which the sync toast then proves.
        UserManager.login(uniqueName("buyer"), "pw")
        click("立即支付")
        assertEquals("用户信息同步中，请稍后重试", ShadowToast.getTextOfLatestToast())
        // waitForIdle inside the condition lets the main looper deliver the login reply before
        // userId is read again.
        rule.waitUntil(10_000) { rule.waitForIdle(); UserManager.userId != 0 }
        click("支付宝")
        click("立即支付")
        // The pay page is a classic WebView added to the window, so it is found by walking
        // decorView, not through Compose semantics.
        rule.waitUntil(10_000) { rule.activity.window.decorView.find<WebView>().isNotEmpty() }
        val url = shadowOf(rule.activity.window.decorView.find<WebView>().single()).lastLoadedUrl
        // Only the ORD prefix of order_no is pinned, since each run creates a new order.
        assertTrue(url, url.startsWith("https://api.service.example/app_api/pay.php?order_no=ORD"))
        pressBack()
        rule.onNodeWithText("立即支付").assertExists()
    }

    /**
     * Submitting is refused first for empty content, then for a missing contact while signed out.
     * Once both are filled, the success message appears, followed by the signed-out profile label.
     */
    @Test fun feedbackIsRefusedUntilCompleteThenSent() {
        click("我的")
        click("意见与反馈")
        click("立即提交")
        rule.waitForText("请填写反馈内容")
        rule.onNodeWithText("反馈内容").performTextInput("起名很好用")
        click("立即提交")
        rule.waitForText("请填写联系方式或先登录")
        rule.onNodeWithText("联系方式").performTextInput("a@b.c")
        click("立即提交")
        rule.waitForText("✅ 提交成功！感谢你的反馈")
        rule.waitForText("未登录")
    }

    /**
     * The poster is built from classic TextViews, so its texts are read from the view tree. The
     * seeded favourite must show as rank 1., name, score with the 分 suffix and its moral.
     */
    @Test fun votingPosterListsFavouritesAndSavesAJpeg() {
        FavoritesManager.addFavorite(NameResult("1", "王铭林", 88.5, "金木", "男", "3", moral = "铭记于心"))
        click("我的")
        click("投票")
        rule.waitForIdle()
        val texts = rule.activity.window.decorView.find<TextView>().map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("1.", "王铭林", "88.5分", "铭记于心")))
        // Searched in the unmerged tree so that the label's own node receives the click.
        rule.onNodeWithText("保存图片", useUnmergedTree = true).performClick()
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast())
        // Robolectric's ContentResolver shadow records inserts. Exactly one is expected, into the
        // external images collection with a JPEG MIME type.
        val insert = shadowOf(rule.activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/jpeg", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
    }
}
