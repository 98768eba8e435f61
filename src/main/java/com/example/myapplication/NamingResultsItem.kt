/*
 * Lists the names from a naming response as a lazy-list item and forwards a click on any name to
 * the view model to fetch its detail.
 */
package com.example.myapplication

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.myapplication.model.NameResult
import com.example.myapplication.model.NamingResponseData

class NamingResultsItem(
    private val data: NamingResponseData,
    private val viewModel: NamingViewModel
) : NamingUiItem {
    @Composable
    override fun LazyItemScope.Content() {
        val names = data.names
        // Remembered per view model, so recomposition passes the same click lambda to
        // NamingResultsSection.
        val onNameClick: (NameResult) -> Unit = remember(viewModel) {
            { nameResult -> viewModel.fetchNameDetail(nameResult) }
        }

        NamingResultsSection(names, onNameClick)

    }
}
