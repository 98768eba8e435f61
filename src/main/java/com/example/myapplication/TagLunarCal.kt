/*
 * Immutable value holder of four Ints and an Int list, compared by all fields.
 */
package com.example.myapplication

data class TagLunarCal(
    val baseDays: Int,
    val intercalation: Int,
    val baseWeekday: Int,
    val baseKanChih: Int,
    val monthDays: List<Int>
)
