/*
 * Immutable result record: bazi and glad_use_god are required, while missing and wuxing default to
 * null.
 */
package com.example.myapplication.model

data class BaziInfo(
    val bazi: String,
    val glad_use_god: String,
    val missing: String? = null,
    val wuxing: String? = null
)
