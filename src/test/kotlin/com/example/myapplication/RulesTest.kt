/*
 * Unit-level checks without the UI: LunarCalendar conversions and month lengths, UsageManager's
 * daily counter, and how NamingViewModel turns failed naming replies into error messages.
 */
package com.example.myapplication

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.myapplication.utils.UsageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test fun lunarCalendarConvertsBothWays() {
        val lunar = LunarCalendar
        // 2023 has a leap second month: its first day is 22 March
        assertEquals(LunarCalendar.DateResult(2023, 3, 22), lunar.calendarConvert(1, 2023, -2, 1))
        assertEquals(LunarCalendar.DateResult(2023, -2, 1), lunar.calendarConvert(0, 2023, 3, 22))
        // getLunarMonths places the leap month right after the regular month it repeats.
        assertEquals(listOf("正月", "二月", "闰二月", "三月"), lunar.getLunarMonths(2023).take(4))
        // The day before the 2024 lunar new year still belongs to lunar 2023
        assertEquals(LunarCalendar.DateResult(2023, 12, 30), lunar.calendarConvert(0, 2024, 2, 9))
        assertEquals(LunarCalendar.DateResult(2024, 1, 1), lunar.calendarConvert(0, 2024, 2, 10))
        // The twelfth lunar month of 2023 begins in solar 2024
        assertEquals(LunarCalendar.DateResult(2024, 1, 11), lunar.calendarConvert(1, 2023, 12, 1))
        assertEquals(30, lunar.getLunarMonthDays(2023, 12))
        // 2024 is a leap year, while 2100 is divisible by 100 but not by 400, so its February has
        // 28 days.
        assertEquals(29, lunar.getSolarMonthDays(2024, 2))
        assertEquals(28, lunar.getSolarMonthDays(2100, 2))
    }

    @Test fun usageManagerCountsThreeADayAndResetsOnANewDay() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        repeat(3) { assertTrue(UsageManager.canUse(context)); UsageManager.incrementUsage(context) }
        assertFalse(UsageManager.canUse(context))
        assertEquals(0, UsageManager.getRemainingUsage(context))
        // Backdating the stored day makes the next read treat today as new and report the full 3
        // again; one more use then leaves 2.
        context.getSharedPreferences("app_usage_prefs", Context.MODE_PRIVATE).edit().putString("last_usage_date", "2000-01-01").commit()
        assertEquals(3, UsageManager.getRemainingUsage(context))
        UsageManager.incrementUsage(context)
        assertEquals(2, UsageManager.getRemainingUsage(context))
    }

    /** Runs generateNames against a naming API that answers [code] with [body]; returns the error shown. */
    private fun namingError(code: Int, body: String): String {
        val viewModel = NamingViewModel()
        // client is an instance field here, so plain reflection can replace it without the Unsafe
        // approach needed for static finals.
        NamingViewModel::class.java.getDeclaredField("client").apply { isAccessible = true }.set(viewModel, cannedClient(code, body))
        viewModel.updateFormData { it.copy(surname = "王", birthday = "2024年1月1日 00:00") }
        viewModel.generateNames()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, idling the main looper each round so that results posted to
        // it are delivered. The cast below fails the test if no Error state arrived.
        while (viewModel.uiState.value == NamingUiState.Loading && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return (viewModel.uiState.value as NamingUiState.Error).message
    }

    @Test fun namingFailuresBecomeErrorMessages() {
        // A reply with success false shows its msg, a non-2xx code shows the code and body,
        // success without names only has to fail, and an empty object falls back to Unknown error.
        assertEquals("起名失败: 缺少参数", namingError(200, """{"success":false,"msg":"缺少参数"}"""))
        assertEquals("起名失败: API Request Failed: Code 502, Body: bad gateway", namingError(502, "bad gateway"))
        assertTrue(namingError(200, """{"success":true}""").startsWith("起名失败: "))
        assertEquals("起名失败: Unknown error", namingError(200, "{}"))
    }
}
