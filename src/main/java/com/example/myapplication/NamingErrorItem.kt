/*
 * Shows the error message from the naming UI state as a lazy-list item inside a pale red, rounded,
 * bordered box.
 */
package com.example.myapplication

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class NamingErrorItem(
    private val uiState: State<NamingUiState>
) : NamingUiItem {
    @Composable
    override fun LazyItemScope.Content() {
        // Reads the state during composition and casts it to Error, so this item must only be in
        // the list while the state is Error; any other state throws a ClassCastException.
        val message = (uiState.value as NamingUiState.Error).message
        // Modifier order matters here: the first padding is an outer margin outside the background
        // and border, and the last padding insets the text inside them.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .background(
                    color = Color(0xFFFFEBEE),
                    shape = RoundedCornerShape(8.dp)
                )
                .border(
                    width = 1.dp,
                    color = Color(0xFFFFCDD2),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Fills the box width so that center alignment centers each line of text, even though
            // the box aligns its content to the top start.
            Text(
                text = message,
                color = Color(0xFFD32F2F),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
