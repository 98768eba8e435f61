package com.example.myapplication.model

/**
 * wuxing and sex are plain strings, not FiveElements or Gender. Only pinyin, explanation and moral
 * have defaults.
 */
data class NameResult(
    val id: String,
    val name: String,
    val score: Double,
    val wuxing: String, // 五行属性，例如 "金", "木", "水", "火", "土" 或其组合
    val sex: String, // 性别: "男" 或 "女"
    val num: String,
    val pinyin: String = "", // 拼音
    val explanation: String = "", // 解释
    val moral: String = "" // 寓意
)
