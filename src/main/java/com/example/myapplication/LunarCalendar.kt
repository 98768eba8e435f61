/*
 * Converts dates between the Gregorian calendar and the Chinese lunar calendar for years MIN_YEAR
 * to MAX_YEAR, using a per-year table. It also supplies month names and month lengths for both
 * calendars. Both conversion directions express a date as a 1-based day count from 1 January of a
 * Gregorian year, taken from the cumulative solarDays table. They then match that count against
 * the lunar year's baseDays and its run of 29- or 30-day months. A year's row in lunarCalData is
 * found by subtracting MIN_YEAR, and years outside the range pass the input through or yield plain
 * defaults.
 */
package com.example.myapplication

/**
 * 農曆日曆數據與換算核心算法
 */
object LunarCalendar {
    /**
     * A year's row in lunarCalData is at index year - MIN_YEAR. MIN_YEAR and MAX_YEAR bound the
     * years that the range checks below accept.
     */
    const val MIN_YEAR = 1940
    const val MAX_YEAR = 2030

    /**
     * For lunar results, month is negative when it is a leap month, e.g. -4 for the leap month
     * that follows the fourth month.
     */
    data class DateResult(val year: Int, val month: Int, val day: Int)

    // 歷史閏月庫與對齊基準
    val lunarCalData: List<TagLunarCal> = listOf(
        TagLunarCal(38, 0, 0, 38, listOf(1, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(26, 6, 2, 44, listOf(1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 0)),
        TagLunarCal(45, 0, 3, 49, listOf(1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0)),
        TagLunarCal(35, 0, 4, 54, listOf(0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(24, 4, 5, 59, listOf(1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 1)),
        TagLunarCal(43, 0, 0, 5, listOf(0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 1, 1)),
        TagLunarCal(32, 0, 1, 10, listOf(1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1)),
        TagLunarCal(21, 2, 2, 15, listOf(1, 1, 0, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1)),
        TagLunarCal(40, 0, 3, 20, listOf(1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1)),
        TagLunarCal(28, 7, 5, 26, listOf(1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(47, 0, 6, 31, listOf(0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(36, 0, 0, 36, listOf(1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0)),
        TagLunarCal(26, 5, 1, 41, listOf(0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1)),
        TagLunarCal(44, 0, 3, 47, listOf(0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 1, 0, 1)),
        TagLunarCal(33, 0, 4, 52, listOf(1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0)),
        TagLunarCal(23, 3, 5, 57, listOf(0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 1)),
        TagLunarCal(42, 0, 6, 2, listOf(0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 1)),
        TagLunarCal(30, 8, 1, 8, listOf(1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0)),
        TagLunarCal(48, 0, 2, 13, listOf(1, 1, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0)),
        TagLunarCal(38, 0, 3, 18, listOf(0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(27, 6, 4, 23, listOf(1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0)),
        TagLunarCal(45, 0, 6, 29, listOf(1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0)),
        TagLunarCal(35, 0, 0, 34, listOf(0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0, 1)),
        TagLunarCal(24, 4, 1, 39, listOf(1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 1, 0)),
        TagLunarCal(43, 0, 2, 44, listOf(1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 1, 0)),
        TagLunarCal(32, 0, 4, 50, listOf(0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1)),
        TagLunarCal(20, 3, 5, 55, listOf(1, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0)),
        TagLunarCal(39, 0, 6, 0, listOf(1, 1, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0)),
        TagLunarCal(29, 7, 0, 5, listOf(0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(47, 0, 2, 11, listOf(0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(36, 0, 3, 16, listOf(1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0, 1, 0)),
        TagLunarCal(26, 5, 4, 21, listOf(0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1)),
        TagLunarCal(45, 0, 5, 26, listOf(0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 1, 1)),
        TagLunarCal(33, 0, 0, 32, listOf(1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1)),
        TagLunarCal(22, 4, 1, 37, listOf(1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1)),
        TagLunarCal(41, 0, 2, 42, listOf(1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1)),
        TagLunarCal(30, 8, 3, 47, listOf(1, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1)),
        TagLunarCal(48, 0, 5, 53, listOf(1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1)),
        TagLunarCal(37, 0, 6, 58, listOf(1, 0, 1, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(27, 6, 0, 3, listOf(1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0, 1, 0)),
        TagLunarCal(46, 0, 1, 8, listOf(1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 1, 1, 0)),
        TagLunarCal(35, 0, 3, 14, listOf(0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1)),
        TagLunarCal(24, 4, 4, 19, listOf(1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1)),
        TagLunarCal(43, 0, 5, 24, listOf(1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1)),
        TagLunarCal(32, 10, 6, 29, listOf(1, 0, 1, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1)),
        TagLunarCal(50, 0, 1, 35, listOf(0, 1, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0)),
        TagLunarCal(39, 0, 2, 40, listOf(0, 1, 1, 0, 1, 1, 0, 1, 0, 1, 0, 0, 1)),
        TagLunarCal(28, 6, 3, 45, listOf(1, 0, 1, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0)),
        TagLunarCal(47, 0, 4, 50, listOf(1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 1, 0, 1)),
        TagLunarCal(36, 0, 6, 56, listOf(1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0)),
        TagLunarCal(26, 5, 0, 1, listOf(0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 1)),
        TagLunarCal(45, 0, 1, 6, listOf(0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 0)),
        TagLunarCal(34, 0, 2, 11, listOf(0, 1, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0)),
        TagLunarCal(22, 3, 4, 17, listOf(0, 1, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0)),
        TagLunarCal(40, 0, 5, 22, listOf(1, 1, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0)),
        TagLunarCal(30, 8, 6, 27, listOf(0, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0, 1)),
        TagLunarCal(49, 0, 0, 32, listOf(0, 1, 0, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1)),
        TagLunarCal(37, 0, 2, 38, listOf(1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 1, 0, 1)),
        TagLunarCal(27, 5, 3, 43, listOf(1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 1)),
        TagLunarCal(46, 0, 4, 48, listOf(1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 1)),
        TagLunarCal(35, 0, 5, 53, listOf(1, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1)),
        TagLunarCal(23, 4, 0, 59, listOf(1, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(42, 0, 1, 4, listOf(1, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(31, 0, 2, 9, listOf(1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 0)),
        TagLunarCal(21, 2, 3, 14, listOf(0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(39, 0, 5, 20, listOf(0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(28, 7, 6, 25, listOf(1, 0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 1)),
        TagLunarCal(48, 0, 0, 30, listOf(0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 1, 1)),
        TagLunarCal(37, 0, 1, 35, listOf(1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1)),
        TagLunarCal(25, 5, 3, 41, listOf(1, 1, 0, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1)),
        TagLunarCal(44, 0, 4, 46, listOf(1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1)),
        TagLunarCal(33, 0, 5, 51, listOf(1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(22, 4, 6, 56, listOf(1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0)),
        TagLunarCal(40, 0, 1, 2, listOf(1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0)),
        TagLunarCal(30, 9, 2, 7, listOf(0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1)),
        TagLunarCal(49, 0, 3, 12, listOf(0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 1, 0, 1)),
        TagLunarCal(38, 0, 4, 17, listOf(1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0)),
        TagLunarCal(27, 6, 6, 23, listOf(0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 1)),
        TagLunarCal(46, 0, 0, 28, listOf(0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0)),
        TagLunarCal(35, 0, 1, 33, listOf(1, 0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0)),
        TagLunarCal(24, 4, 2, 38, listOf(0, 1, 1, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(42, 0, 4, 44, listOf(0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1)),
        TagLunarCal(31, 0, 5, 49, listOf(1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0)),
        TagLunarCal(21, 2, 6, 54, listOf(0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1)),
        TagLunarCal(40, 0, 0, 59, listOf(0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0, 1)),
        TagLunarCal(28, 6, 2, 5, listOf(1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 1, 0)),
        TagLunarCal(47, 0, 3, 10, listOf(1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 0, 1)),
        TagLunarCal(36, 0, 4, 15, listOf(1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1)),
        TagLunarCal(25, 5, 5, 20, listOf(1, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0)),
        TagLunarCal(43, 0, 0, 26, listOf(1, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1)),
        TagLunarCal(32, 0, 1, 31, listOf(1, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 0))
    )

    /**
     * Holds the days elapsed before the first of each month: entries 0 to 13 are for a common year
     * and entries 14 to 27 for a leap year, so a row is picked with getLeap(year) * 14. Entries 12
     * and 13 reach into January and February of the following year (365 + 31 = 396), so day counts
     * that run past 31 December can still be mapped to a month.
     */
    val solarDays: List<Int> = listOf(
        0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365, 396,
        0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366, 397
    )

    /**
     * Days in each month of a common year, starting with January.
     */
    val solarCal: List<Int> = listOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)

    /**
     * Applies the Gregorian leap-year rule and returns 1 or 0, so the result can be multiplied
     * straight into a solarDays row offset. For example, 2000 gives 1, 1900 gives 0 and 2024 gives
     * 1.
     */
    fun getLeap(year: Int): Int = when {
        year % 400 == 0 -> 1
        year % 100 == 0 -> 0
        year % 4 == 0 -> 1
        else -> 0
    }

    fun calendarConvert(
        direction: Int,
        dateYy: Int,
        dateMm: Int,
        dateDd: Int
    ): DateResult {
        // direction == 0 converts solar to lunar, and any other value converts lunar to solar.
        // Lunar leap months are carried as negative month numbers in both directions.
        if (direction == 0) { // 國曆轉農曆
            val leap = getLeap(dateYy)
            // Row index into lunarCalData; it drops by one below when the date falls before that
            // year's lunar new year.
            var sjYear = dateYy - MIN_YEAR

            if (sjYear >= 0 && sjYear < lunarCalData.size) {
                // Gives the 1-based day of the Gregorian year, e.g. 1 March 2000 yields
                // solarDays[14 + 2] + 1 = 61.
                var offset = solarDays[leap * 14 + (dateMm - 1)] + dateDd
                // 日期落在當年農曆新年之前時，改以前一年計算
                if (offset <= lunarCalData[sjYear].baseDays) {
                    sjYear = dateYy - MIN_YEAR - 1
                    if (sjYear >= 0) {
                        // Re-expresses the date as a day count from 1 January of the previous
                        // year. January uses entry 12 (365 or 366) and February uses entry 13 (396
                        // or 397), so 10 February following a common year becomes 406.
                        offset = solarDays[getLeap(dateYy - 1) * 14 + dateMm + 11] + dateDd
                    }
                }
                val lyYear = MIN_YEAR + sjYear

                if (sjYear >= 0 && sjYear < lunarCalData.size) {
                    var monthIndex = 0
                    // Walks the month slots in table order, with cumulativeDay holding the count
                    // at the end of the previous month; each month lasts 29 days plus its 0/1
                    // flag. The loop stops at the first month whose end reaches offset, so offset
                    // - cumulativeDay is the 1-based day within that month. Example: with baseDays
                    // 30 and a first month of 30 days, offset 45 stops at slot 0 on day 15.
                    var cumulativeDay = lunarCalData[sjYear].baseDays
                    while (monthIndex < 13) {
                        val nextCumulative = lunarCalData[sjYear].monthDays[monthIndex] + cumulativeDay + 29
                        if (offset <= nextCumulative) break
                        monthIndex++
                        cumulativeDay = nextCumulative
                    }
                    val monthCount = monthIndex + 1
                    val lyDay = offset - cumulativeDay
                    val intercalation = lunarCalData[sjYear].intercalation
                    var lyMonth = monthIndex
                    // When a leap month sits at slot intercalation, slots after it are numbered
                    // one lower and that slot itself becomes the negative leap month. With
                    // intercalation 6, slot 5 gives 6, slot 6 gives -6 and slot 7 gives 7. Earlier
                    // slots, and every slot in a year with no leap month, use slot + 1.
                    if (intercalation != 0 && monthCount > intercalation) {
                        if (monthIndex == intercalation) {
                            lyMonth = -intercalation
                        }
                    } else {
                        lyMonth = monthCount
                    }
                    // Folds a month number above 12 back by subtracting 12, so slot 12 in a year
                    // with no leap month reports month 1.
                    if (lyMonth > 12) lyMonth -= 12
                    return DateResult(lyYear, lyMonth, lyDay)
                }
                // Reached for dates in MIN_YEAR that fall before its new year, where sjYear is -1;
                // the result is year MIN_YEAR - 1, month 1, day 1.
                return DateResult(lyYear, 1, 1)
            }
            // Years outside the table are returned unchanged.
            return DateResult(dateYy, dateMm, dateDd)
        } else { // 農曆轉國曆
            var sjYear = dateYy
            var sjMonth = 0
            var sjDay = 0
            val lyYear = dateYy - MIN_YEAR
            var jbMonth = dateMm

            // Accepts row indices 0 to MAX_YEAR - MIN_YEAR, which is 91 rows.
            if (lyYear in 0 until MAX_YEAR - MIN_YEAR + 1) {
                val intercalation = lunarCalData[lyYear].intercalation
                // Maps the month number to its 1-based table slot. Months after the leap month
                // shift up one to skip it, and any negative month is taken as the leap month at
                // slot intercalation + 1. With intercalation 4, month 5 gives 6, month -4 gives 5
                // and month 4 stays 4.
                if (intercalation != 0) {
                    if (jbMonth > intercalation) jbMonth++
                    else if (jbMonth == -intercalation || jbMonth < 0) jbMonth = intercalation + 1
                }
                val mm = jbMonth - 1
                var calcSjDayNumber = 0
                // Adds the lengths of every slot before the target one.
                for (i in 0 until mm) {
                    calcSjDayNumber += lunarCalData[lyYear].monthDays[i] + 29
                }
                // Adding baseDays and the day yields the 1-based day of Gregorian year dateYy, the
                // same measure the solar-to-lunar branch builds. It can exceed 365 when the date
                // falls in the next Gregorian year.
                calcSjDayNumber += lunarCalData[lyYear].baseDays + dateDd
                val leap = getLeap(dateYy)
                // Finds the last month start that the day count passes; e.g. 40 in a common year
                // passes 31 (i = 1) but not 59, which gives 9 February.
                for (i in 13 downTo 0) {
                    if (calcSjDayNumber > solarDays[leap * 14 + i]) {
                        sjMonth = i; break
                    }
                }
                sjDay = calcSjDayNumber - solarDays[leap * 14 + sjMonth]
                // Indices 12 and 13 stand for January and February of the next year, so a count of
                // 370 in a common year gives i = 12, day 5, month 1 of dateYy + 1.
                sjMonth = if (sjMonth > 11) {
                    sjYear++
                    sjMonth - 11
                } else {
                    sjMonth + 1
                }
            } else {
                // Years outside the table pass through unchanged.
                sjYear = dateYy
                sjMonth = dateMm
                sjDay = dateDd
            }
            return DateResult(sjYear, sjMonth, sjDay)
        }
    }

    /**
     * Lists the month names of a lunar year with the leap month inserted right after the regular
     * month of the same number. A year with a leap month therefore yields 13 names, and each
     * position matches the monthDays slot order used in calendarConvert. Years outside the range
     * get the plain numbers 1 to 12.
     */
    fun getLunarMonths(year: Int): List<String> {
        if (year < MIN_YEAR || year > MAX_YEAR) return (1..12).map { it.toString() }
        val ly = year - MIN_YEAR
        val intercalation = lunarCalData[ly].intercalation
        val list = mutableListOf<String>()
        val monthNames = listOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "腊月")
        for (i in 0 until 12) {
            list.add(monthNames[i])
            if (intercalation != 0 && intercalation == i + 1) {
                list.add("闰" + monthNames[i])
            }
        }
        return list
    }

    /**
     * monthIndex is a slot position, such as an index into getLunarMonths' list. A flag of 1 means
     * 30 days and 0 means 29. Years outside the range report 30, and monthIndex must lie within
     * the row's monthDays list.
     */
    fun getLunarMonthDays(year: Int, monthIndex: Int): Int {
        if (year < MIN_YEAR || year > MAX_YEAR) return 30
        val ly = year - MIN_YEAR
        return if (lunarCalData[ly].monthDays[monthIndex] == 1) 30 else 29
    }

    /**
     * month is 1-based. February follows getLeap, and months 4, 6, 9 and 11 have 30 days. Every
     * other value, including ones outside 1 to 12, gives 31.
     */
    fun getSolarMonthDays(year: Int, month: Int): Int {
        if (month == 2) {
            return if (getLeap(year) == 1) 29 else 28
        }
        return if (month == 4 || month == 6 || month == 9 || month == 11) 30 else 31
    }
}
