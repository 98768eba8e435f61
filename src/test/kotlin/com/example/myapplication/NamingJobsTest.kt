/*
 * Exercises the naming screen end to end: surname and birth date, element and length dropdowns,
 * generation, the daily free quota, lunar date entry, the detail dialog and favourites surviving a
 * recreate. Each test starts from FreshApp with nobody signed in and the daily count full. The
 * pick helper opens a dropdown by its current text and then chooses an option, scrolling to it
 * first because long lists such as years are not all on screen.
 */
package com.example.myapplication

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.myapplication.utils.FavoritesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NamingJobsTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshApp()).around(rule)

    private fun pick(current: String, option: String) {
        // Takes the first match. After 金 is chosen, the first dropdown no longer reads 请选择, so a
        // second pick with the same text reaches the next dropdown.
        rule.onAllNodesWithText(current)[0].performClick()
        rule.onNodeWithText(option).performScrollTo().performClick()
    }

    private fun generate() = rule.onNodeWithText("开始免费起名").performClick()

    /** 王 with 金 and 木 asked: the stand-in's 4 x 4 common characters of those elements. */
    private fun generateMetalWoodNames() {
        rule.fillForm("王")
        pick("请选择", "金")
        pick("请选择", "木")
        generate()
        rule.waitForText("推荐名字 (16)")
    }

    /**
     * One generation spends one of the three daily uses, leaving 2, and all 16 results carry the
     * 金木 element label.
     */
    @Test fun generatesNamesForTheSurnameAndElements() {
        generateMetalWoodNames()
        // Pillars computed from the date sheet's opening value that fillForm confirms.
        rule.onNodeWithText("八字: 癸卯 甲子 甲子 甲子").assertExists()
        rule.onNodeWithText("王铭林").assertExists()
        assertEquals(16, rule.onAllNodesWithText("金木", useUnmergedTree = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("每日免费3次/还剩2次").assertExists()
    }

    @Test fun refusesMissingSurnameOrDateAndShowsServerFailure() {
        generate()
        // With no surname, the error text equals the placeholder, so two nodes match; the input
        // field is the first of them.
        rule.waitUntil { rule.onAllNodesWithText("请输入姓氏").fetchSemanticsNodes().size == 2 }
        rule.onAllNodesWithText("请输入姓氏")[0].performTextInput("欧阳")
        generate()
        rule.waitForText("请选择出生时间")
        rule.onNodeWithText("请选择生日").performClick()
        rule.onNodeWithText("确定").performClick()
        // Switching to two characters makes the server refuse, and its reason must reach the
        // screen after the 起名失败 prefix.
        pick("3字", "2字")
        generate()
        rule.waitForText("起名失败: 字数太少")
    }

    @Test fun freeUsesRunOutAfterThreeADay() {
        // Three taps spend all three daily uses, so the fourth is refused with a toast.
        repeat(3) { generate() }
        rule.onNodeWithText("每日免费3次/还剩0次").assertExists()
        generate()
        assertEquals("今日免费次数已用完，请明天再来或到“我的“开通VIP", ShadowToast.getTextOfLatestToast())
    }

    /**
     * A lunar leap-month birthday must be shown and sent as its solar date, which the pillar line
     * then reflects.
     */
    @Test fun lunarLeapMonthIsSentAsItsSolarDate() {
        rule.onNodeWithText("请输入姓氏").performTextInput("王")
        rule.onNodeWithText("请选择生日").performClick()
        rule.onNodeWithText("农历").performClick()
        // The year changes first so that its month list offers the leap month.
        pick("2024年", "2023年")
        pick("正月", "闰二月")
        rule.onNodeWithText("确定").performClick()
        rule.waitForText("2023年3月22日 00:00")
        pick("3字", "2字")
        generate()
        rule.waitForText("八字: 癸卯 乙卯 己卯 甲子")
    }

    @Test fun tappedNameShowsItsDetailUntilClosed() {
        generateMetalWoodNames()
        rule.onNodeWithText("王铭林").performClick()
        // Looked up from the activity's ViewModelStore, so this is the same instance the screen
        // uses.
        val viewModel = ViewModelProvider(rule.activity)[NamingViewModel::class.java]
        // the dialog repeats the name above its HTML once it has come
        rule.waitUntil(10_000) { rule.onAllNodesWithText("王铭林").fetchSemanticsNodes().size == 2 }
        // The cast fails the test unless the detail finished as Success.
        val html = (viewModel.nameDetailState.value as NameDetailUiState.Success).htmlContent
        assertTrue(html, "<h1>王铭林</h1>" in html && "名: 铭林" in html)
        rule.onNodeWithText("关闭").performClick()
        // Closing must reset the detail state to Idle.
        assertEquals(NameDetailUiState.Idle, viewModel.nameDetailState.value)
    }

    @Test fun starredNameIsKeptAcrossARestart() {
        generateMetalWoodNames()
        rule.onAllNodesWithContentDescription("收藏")[0].performClick()
        rule.onNodeWithContentDescriptionExists("取消收藏")
        // Clearing the cached prefs and the in-memory list makes the recreated activity reload
        // favourites from storage. The assertion therefore proves persistence, not memory.
        FavoritesManager.javaClass.getDeclaredField("prefs").apply { isAccessible = true }.set(FavoritesManager, null)
        FavoritesManager.getFavorites().clear()
        rule.activityRule.scenario.recreate()
        assertEquals(listOf("王铭林"), FavoritesManager.getFavorites().map { it.name })
        rule.onNodeWithContentDescriptionExists("取消收藏")
    }

    /**
     * Waits, with waitUntil's default timeout, until exactly one node carries the label.
     */
    private fun androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, *>.onNodeWithContentDescriptionExists(label: String) =
        waitUntil { onAllNodesWithContentDescription(label).fetchSemanticsNodes().size == 1 }
}
