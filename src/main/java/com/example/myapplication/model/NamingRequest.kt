/*
 * Collects naming inputs as mutable fields, defaulting to male, a three-character name, no element
 * preference and common characters.
 */
package com.example.myapplication.model

/**
 * The birthday string and the numeric birth fields are independent, and nothing here keeps them in
 * sync.
 */
data class NamingRequest(
    var surname: String = "",
    var gender: Gender = Gender.MALE,

    // 日期信息
    var birthday: String = "",
    var birthYear: Int = 2024,      // 直接设定年月日时分
    var birthMonth: Int = 1,
    var birthDay: Int = 1,
    var birthHour: Int = 0,
    var birthMinute: Int = 0,
    var isLunarDate: Boolean = false, // 标记是否为农历

    var fixedChar: String = "",
    var charCount: Int = 3,

    // 喜用神/五行偏好
    var element1: FiveElements = FiveElements.ANY, // 第一偏好
    var element2: FiveElements = FiveElements.ANY, // 第二偏好

    var useCommonChars: Boolean = true // true=常用, false=生僻
)
