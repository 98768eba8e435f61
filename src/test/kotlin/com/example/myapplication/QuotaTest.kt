/*
 * Checks how a signed-in user's promo use, the daily free uses and VIP status interact when
 * generating names. FreshApp stores a unique username as the current user before launch, so each
 * test begins with a new account whose profile shows one promo use.
 */
package com.example.myapplication

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.myapplication.network.PromoManager
import com.example.myapplication.utils.UsageManager
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A signed-in user: the stand-in gives a new user one promo use. */
@RunWith(RobolectricTestRunner::class)
class QuotaTest {
    private val user = uniqueName("user")
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshApp(user = user)).around(rule)

    private fun generateAndWait() {
        rule.onNodeWithText("开始免费起名").performClick()
        rule.waitForText("八字", substring = true)
    }

    /**
     * The first generation spends the promo use and leaves the daily count at 3; only the second
     * one brings it down to 2.
     */
    @Test fun promoUseIsSpentBeforeTheDailyOnes() {
        rule.waitForText("免费起名机会: 1次")
        rule.fillForm("王")
        generateAndWait()
        rule.waitForText("每日免费3次/还剩3次")
        rule.onNodeWithText("开始免费起名").performClick()
        rule.waitForText("每日免费3次/还剩2次")
    }

    @Test fun failedPromoUseFallsBackToTheDailyOnes() {
        rule.waitForText("免费起名机会: 1次")
        // another device spends the promo use first
        assertTrue(runBlocking { PromoManager.consumePromoOnce(user) }.isSuccess)
        rule.fillForm("王")
        generateAndWait()
        assertEquals(2, UsageManager.getRemainingUsage(rule.activity))
    }

    @Test fun vipGeneratesWithoutSpendingUses() {
        // Billing never pays: only this call on the stand-in makes the user a VIP
        OkHttpClient().newCall(Request.Builder().url("https://api.service.example/stub/set_vip")
            .post(FormBody.Builder().add("username", user).build()).build()).execute().close()
        // Recreating the activity makes the app load the user again and see the new VIP status.
        rule.activityRule.scenario.recreate()
        rule.waitForText("VIP会员不限次数")
        rule.fillForm("王")
        generateAndWait()
        // A VIP generation touches neither counter: the daily count stays at 3 and the promo line
        // disappears.
        assertEquals(3, UsageManager.getRemainingUsage(rule.activity))
        rule.onNodeWithText("免费起名机会: 1次").assertDoesNotExist()
    }
}
