/*
 * Renders a feedback form and sends what the user enters as one submission, reporting the outcome
 * in a snackbar. The screen keeps the form fields and the in-flight flag in remembered Compose
 * state. It passes the values down to FeedbackCardContent with setter callbacks, so edits flow
 * back up. The submit button checks the input, calls FeedbackManager in a coroutine, and on
 * success leaves the screen through onBack.
 */
package com.example.myapplication.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.myapplication.network.FeedbackManager
import com.example.myapplication.network.UserManager

import kotlinx.coroutines.launch

@Composable
fun FeedbackScreen(onBack: () -> Unit) {
    // The scope belongs to this composition, so a submission still running when the screen leaves
    // composition is cancelled along with it.
    val scope = rememberCoroutineScope()
    // The type is kept as the displayed label and only turned into the request code at submit.
    // "故障" becomes "bug", "建议" becomes "suggestion", and any other value becomes "complaint".
    var feedbackType by remember { mutableStateOf("故障") }
    var feedbackContent by remember { mutableStateOf("") }
    var contactInfo by remember { mutableStateOf("") }
    var isSubmitting by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    Scaffold(
        topBar = {
            Box(
                modifier = Modifier.fillMaxWidth().height(56.dp).background(Color(0xFFFCF9F2)),
                contentAlignment = Alignment.Center
            ) {
                // The box centres its content, so the back button is pinned to the start while the
                // title stays centred.
                IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
                    Icon(painterResource(android.R.drawable.ic_menu_revert), contentDescription = "back")
                }
                Text(
                    "意见与反馈",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black
                )
            }
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFFCF9F2))
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                // The card only shows and reports the values. Its callbacks write into the state
                // above, which triggers recomposition with the new values.
                FeedbackCardContent(
                    feedbackType      = feedbackType,
                    feedbackContent   = feedbackContent,
                    contactInfo       = contactInfo,
                    onFeedbackTypeChange  = { feedbackType    = it },
                    onFeedbackContentChange = { feedbackContent = it },
                    onContactInfoChange   = { contactInfo      = it }
                )
            }

            Button(
                onClick = {
                    if (feedbackContent.isBlank()) {
                        // Showing a snackbar suspends, so it must run in a coroutine. The return
                        // leaves only the click lambda, and isSubmitting stays false.
                        scope.launch { showContentRequired(snackbarHostState) }
                        return@Button
                    }
                    if (contactInfo.isBlank() && !UserManager.isLoggedIn()) {
                        // Sign-in is required only when the contact field is blank. A non-blank
                        // contact lets a signed-out user submit.
                        scope.launch { showLoginRequired(snackbarHostState) }
                        return@Button
                    }
                    isSubmitting = true
                    scope.launch {
                        // A blank contact becomes the username, or "匿名用户" when no user is
                        // signed in.
                        val result = FeedbackManager.submitFeedback(
                            UserManager.currentUser,
                            when (feedbackType) { "故障" -> "bug"; "建议" -> "suggestion"; else -> "complaint" },
                            feedbackContent,
                            contactInfo.ifBlank { UserManager.currentUser ?: "匿名用户" }
                        )
                        // The flag is cleared before the snackbar is shown. showSnackbar suspends
                        // until the message is dismissed or times out, so clearing it afterwards
                        // would keep the button disabled that long.
                        isSubmitting = false
                        snackbarHostState.showSnackbar(
                            result.fold(onSuccess = { "✅ 提交成功！感谢你的反馈" }, onFailure = { "提交失败，请稍后重试" })
                        )
                        // This runs only after the snackbar finishes. On failure the form keeps
                        // its contents so the user can retry.
                        if (result.isSuccess) onBack()
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !isSubmitting,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDCAA76))
            ) {
                // The label follows the same flag that disables the button.
                FeedbackSubmitLabel(isSubmitting = isSubmitting)
            }
        }
    }
}
