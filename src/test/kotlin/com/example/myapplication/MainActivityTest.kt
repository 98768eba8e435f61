/*
 * Smoke test: with a reset app and consent already given, MainActivity must open on the naming
 * form, showing the surname field and the free-generate button. FreshApp is chained outside the
 * Compose rule, so preferences are ready before launch.
 */
package com.example.myapplication

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshApp()).around(rule)

    @Test fun startShowsNamingForm() {
        rule.onNodeWithText("请输入姓氏").assertIsDisplayed()
        rule.onNodeWithText("开始免费起名").assertIsDisplayed()
    }
}
