/*
 * Exposes a default Material 3 Typography for the app theme to use.
 */
package com.example.myapplication.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
