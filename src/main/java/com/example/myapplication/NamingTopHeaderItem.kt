/*
 * Shows the top header as a lazy-list item and passes the VIP click callback through unchanged.
 */
package com.example.myapplication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class NamingTopHeaderItem(
    private val onVipClick: () -> Unit
) : NamingUiItem {
    @Composable
    override fun LazyItemScope.Content() {
        TopHeader(onVipClick = onVipClick)
    }
}
