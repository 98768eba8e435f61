/*
 * Stateless pieces of the feedback screen. The form draws the type chips and two text fields from
 * values the caller owns and reports every edit through its callbacks. Two helpers show the
 * snackbar messages for missing content or missing contact details.
 */
package com.example.myapplication.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun FeedbackCardContent(
    feedbackType: String,
    feedbackContent: String,
    contactInfo: String,
    onFeedbackTypeChange: (String) -> Unit,
    onFeedbackContentChange: (String) -> Unit,
    onContactInfoChange: (String) -> Unit
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("反馈类型")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The selected chip is the one whose text equals feedbackType; any other value leaves
            // no chip selected.
            listOf("故障", "建议", "投诉").forEach { type ->
                FilterChip(selected = feedbackType == type, onClick = { onFeedbackTypeChange(type) }, label = { Text(type) })
            }
        }
        OutlinedTextField(
            value = feedbackContent, onValueChange = onFeedbackContentChange,
            modifier = Modifier.fillMaxWidth().height(160.dp), label = { Text("反馈内容") }
        )
        OutlinedTextField(
            value = contactInfo, onValueChange = onContactInfoChange,
            modifier = Modifier.fillMaxWidth(), singleLine = true, label = { Text("联系方式") }
        )
    }
}

/**
 * showSnackbar suspends until the message is dismissed or times out, so the calling coroutine
 * waits here.
 */
suspend fun showContentRequired(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("请填写反馈内容")
}

/**
 * Waits the same way as showContentRequired, for missing contact details.
 */
suspend fun showLoginRequired(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("请填写联系方式或先登录")
}
