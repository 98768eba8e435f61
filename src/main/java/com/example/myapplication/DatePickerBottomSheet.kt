/*
 * Bottom sheet that lets the user pick a birth date and time in either the solar or the lunar
 * calendar and returns the result through one callback. The year, month slot, day, hour and minute
 * are kept as raw picks. On each recomposition the month list, clamped slot, day count and clamped
 * day are derived from them through LunarCalendar. On confirm, the clamped slot is turned into a
 * month number and converted to a solar date for the display text, and both the text and the
 * picked values go to onDateSelected.
 */
package com.example.myapplication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Solar or lunar birth date and time. A lunar leap month is handed on as a negative month, as
 * LunarCalendar.calendarConvert takes it; the text always shows the solar date.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerBottomSheet(
    initialValue: String,
    onDismiss: () -> Unit,
    onDateSelected: (String, Int, Int, Int, Int, Int, Boolean) -> Unit
) {
    // A previous pick ("2024年1月1日 08:30") reopens on that solar date
    val initial = remember(initialValue) { Regex("\\d+").findAll(initialValue).map { it.value.toInt() }.toList() }
        .takeIf { it.size == 5 } ?: listOf(2024, 1, 1, 0, 0)
    // Always opens in solar mode, which matches the solar text that seeded the picks.
    var isLunar by remember { mutableStateOf(false) }
    var year by remember { mutableIntStateOf(initial[0]) }
    // Zero-based index into the month list, so a parsed month of 1 becomes slot 0.
    var monthIndex by remember { mutableIntStateOf(initial[1] - 1) }
    var day by remember { mutableIntStateOf(initial[2]) }
    var hour by remember { mutableIntStateOf(initial[3]) }
    var minute by remember { mutableIntStateOf(initial[4]) }

    // The picks stay as made; a year or calendar with fewer months or days shows them clamped
    val months = if (isLunar) LunarCalendar.getLunarMonths(year) else (1..12).map { "${it}月" }
    val monthSlot = monthIndex.coerceIn(0, months.size - 1)
    // Lunar days are looked up by slot, which counts a leap month as its own entry, while solar
    // days take the 1-based month number.
    val dayCount = if (isLunar) LunarCalendar.getLunarMonthDays(year, monthSlot) else LunarCalendar.getSolarMonthDays(year, monthSlot + 1)
    val dayOfMonth = day.coerceIn(1, dayCount)

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                FilterChip(selected = !isLunar, onClick = { isLunar = false }, label = { Text("公历") })
                FilterChip(selected = isLunar, onClick = { isLunar = true }, label = { Text("农历") })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1.2f)) {
                    // The year choices cover LunarCalendar's supported range in both calendars.
                    SimpleDropdown((LunarCalendar.MIN_YEAR..LunarCalendar.MAX_YEAR).toList(), year, { year = it }, { "${it}年" })
                }
                Column(Modifier.weight(1f)) {
                    // The options are slot indices, so a leap month keeps its own entry; a pick
                    // stores the raw slot in monthIndex.
                    SimpleDropdown(months.indices.toList(), monthSlot, { monthIndex = it }, { months[it] })
                }
                Column(Modifier.weight(1f)) {
                    SimpleDropdown((1..dayCount).toList(), dayOfMonth, { day = it }, { "${it}日" })
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) { SimpleDropdown((0..23).toList(), hour, { hour = it }, { "${it}时" }) }
                Column(Modifier.weight(1f)) { SimpleDropdown((0..59).toList(), minute, { minute = it }, { "${it}分" }) }
            }
            // Example with a leap month at slot 3 after regular month 3 at slot 2: slot 2 gives 3,
            // slot 3 gives -3, and slot 4 gives 5 - 1 = 4. The callback receives these picked
            // values and isLunar, while only the text uses the converted solar date, e.g.
            // "2024年1月1日 08:30".
            Button(
                onClick = {
                    // Lunar months are listed with the leap month right after its regular month
                    val month = if (!isLunar) monthSlot + 1
                        else if (months[monthSlot].startsWith("闰")) -monthSlot
                        else monthSlot + 1 - months.take(monthSlot).count { it.startsWith("闰") }
                    val solar = if (isLunar) LunarCalendar.calendarConvert(1, year, month, dayOfMonth)
                        else LunarCalendar.DateResult(year, month, dayOfMonth)
                    val text = "%d年%d月%d日 %02d:%02d".format(solar.year, solar.month, solar.day, hour, minute)
                    onDateSelected(text, year, month, dayOfMonth, hour, minute, isLunar)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFCC3333))
            ) { Text("确定") }
        }
    }
}
