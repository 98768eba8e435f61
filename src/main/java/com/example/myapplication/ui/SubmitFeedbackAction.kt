/*
 * Sends the current user's feedback and reports the outcome. run maps the chosen type label to a
 * request code, submits it with the content and contact text, then shows a snackbar and goes back
 * on success.
 */
package com.example.myapplication.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.myapplication.network.FeedbackManager
import com.example.myapplication.network.UserManager

private class SubmitFeedbackAction(
    private val typeState: MutableState<String>,
    private val contentState: MutableState<String>,
    private val contactState: MutableState<String>,
    private val snackbarHostState: SnackbarHostState,
    private val onBack: () -> Unit,
    private val isSubmittingState: MutableState<Boolean>,
) {
    suspend fun run() {
        val username = UserManager.currentUser

        // Any other label, including an empty one, is sent as "complaint".
        val feedbackType = when (typeState.value) {
            "故障" -> "bug"
            "建议" -> "suggestion"
            else -> "complaint"
        }

        val result = FeedbackManager.submitFeedback(
            username,
            feedbackType,
            contentState.value,
            contactState.value
        )

        result.onSuccess {
            snackbarHostState.showSnackbar("提交成功，感谢反馈")
            // showSnackbar suspends until the snackbar is dismissed, so navigation waits for it.
            onBack()
        }.onFailure {
            snackbarHostState.showSnackbar(it.message ?: "提交失败")
        }
        // Cleared after either outcome, once its snackbar has finished.
        isSubmittingState.value = false
    }
}
