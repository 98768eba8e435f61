/*
 * Bundles a list of name results with one BaziInfo as a single response value.
 */
package com.example.myapplication.model

data class NamingResponseData(
    val names: List<NameResult>,
    val baziInfo: BaziInfo
)
