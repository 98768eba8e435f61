package com.example.myapplication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * One entry of the home screen's LazyColumn.
 */
interface NamingUiItem {
    @Composable
    fun LazyItemScope.Content()
}
