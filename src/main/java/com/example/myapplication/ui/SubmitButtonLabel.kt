/*
 * Shows a submit button's content: a small white progress spinner while submitting, otherwise a
 * fixed text label. FeedbackSubmitLabel wraps its Boolean in a state holder and calls Label in the
 * row's scope.
 */
package com.example.myapplication.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class SubmitButtonLabel(private val isSubmittingState: MutableState<Boolean>) {

    @Composable
    fun RowScope.Label() {
        if (isSubmittingState.value) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
        } else {
            Text("立即提交")
        }
    }
}

@Composable
fun RowScope.FeedbackSubmitLabel(isSubmitting: Boolean) {
    // The state is created anew on each call without remember, so the label follows only the
    // isSubmitting argument.
    with(SubmitButtonLabel(mutableStateOf(isSubmitting))) { Label() }
}
