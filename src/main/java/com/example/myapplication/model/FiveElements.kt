/*
 * Each element carries a Chinese label, and ANY's label prompts the user to select one.
 */
package com.example.myapplication.model

// 五行类型
enum class FiveElements(val label: String) {
    METAL("金"), WOOD("木"), WATER("水"), FIRE("火"), EARTH("土"), ANY("请选择")
}
