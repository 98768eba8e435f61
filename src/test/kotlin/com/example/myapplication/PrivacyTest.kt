/*
 * Starts with consent not given and checks both answers to the privacy dialog. Agreeing is stored
 * and the dialog stays away after a recreate; refusing finishes the activity and leaves consent
 * unset.
 */
package com.example.myapplication

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.myapplication.utils.PrivacyManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * agreed = false writes false to privacy_prefs before launch, so the dialog appears.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(FreshApp(agreed = false)).around(rule)

    @Test fun agreeingIsRecordedAndNotAskedAgain() {
        rule.onNodeWithText("同意").performClick()
        assertTrue(PrivacyManager.isAgreed())
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("用户协议与隐私政策").assertDoesNotExist()
    }

    @Test fun refusingClosesTheApp() {
        rule.onNodeWithText("不同意").performClick()
        assertTrue(rule.activity.isFinishing)
        assertFalse(PrivacyManager.isAgreed())
    }
}
