/*
 * Wraps a naming response as one lazy-list item that shows its baziInfo through BaziInfoSection.
 */
package com.example.myapplication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.myapplication.model.NamingResponseData

class NamingBaziItem(
    private val data: NamingResponseData
) : NamingUiItem {
    @Composable
    override fun LazyItemScope.Content() {
        BaziInfoSection(baziInfo = data.baziInfo)
    }
}
