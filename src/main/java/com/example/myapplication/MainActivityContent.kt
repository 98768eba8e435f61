/*
 * Root composable of the app, with its own list-based navigation. The back stack is a state list,
 * and its last entry picks the screen to draw. open pushes, back pops but never below one entry,
 * and the bottom bar tabs replace the whole stack. The payment URL passes from PaymentScreen to
 * the web view through payUrl, which is set before the push. HomeScreen turns the view model's
 * form and result state into NamingUiItem entries for a LazyColumn, and the name detail and
 * privacy dialogs draw over the content when their state calls for them.
 */
package com.example.myapplication

import android.app.Activity
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.myapplication.network.UserManager
import com.example.myapplication.ui.FeedbackScreen
import com.example.myapplication.ui.VotingShareScreen
import com.example.myapplication.ui.theme.MyApplicationTheme
import com.example.myapplication.utils.PrivacyManager
import com.example.myapplication.utils.UsageManager

/**
 * The app's root: the theme, a back stack over [Screen] with a bottom bar for Home and Mine, and
 * the privacy consent on a start that has none recorded.
 */
@Composable
fun MainActivityContent() {
    MyApplicationTheme {
        // Starts with Home and never empties, because back stops at one entry and a tab tap adds
        // the tab right after clearing; so last() always has an element.
        val backStack = remember { mutableStateListOf(Screen.Home) }
        val screen = backStack.last()
        val open: (Screen) -> Unit = { backStack.add(it) }
        // Example: [Home, Payment, PaymentWebView] pops to [Home, Payment]; at [Home] it does
        // nothing.
        val back: () -> Unit = { if (backStack.size > 1) backStack.removeAt(backStack.size - 1) }
        var payUrl by remember { mutableStateOf("") }
        // Intercepts system back only when there is something to pop; at the root, back falls
        // through to the system's default handling.
        BackHandler(enabled = backStack.size > 1, onBack = back)
        // Runs one refresh per composition of the root, and only for a user who is already logged
        // in.
        LaunchedEffect(Unit) { if (UserManager.isLoggedIn()) UserManager.refreshUserInfo() }

        Scaffold(
            bottomBar = {
                if (screen == Screen.Home || screen == Screen.Mine) {
                    // Shown only on the two tab screens; tapping a tab resets the stack to that
                    // tab alone, e.g. [Home] becomes [Mine].
                    NavigationBar {
                        listOf(Screen.Home, Screen.Mine).forEach { tab ->
                            NavigationBarItem(
                                selected = screen == tab,
                                onClick = { backStack.clear(); backStack.add(tab) },
                                icon = { Icon(tab.icon, contentDescription = null) },
                                label = { Text(tab.label) }
                            )
                        }
                    }
                }
            }
        ) { padding ->
            Box(modifier = Modifier.padding(padding).fillMaxSize()) {
                when (screen) {
                    Screen.Home -> HomeScreen(onVipClick = { open(Screen.Payment) })
                    Screen.Mine -> MineScreen(open)
                    Screen.Login -> LoginScreen(back)
                    // The URL is stored before the push so that PaymentWebView has it on its first
                    // composition.
                    Screen.Payment -> PaymentScreen(back) { payUrl = it; open(Screen.PaymentWebView) }
                    Screen.PaymentWebView -> PaymentWebViewScreen(payUrl, back)
                    Screen.VotingShare -> VotingShareScreen(back)
                    Screen.Feedback -> FeedbackScreen(back)
                    else -> Unit
                }
            }
        }
        // Drawn after the Scaffold so the consent dialog sits over every screen until the user
        // agrees.
        PrivacyDialog()
    }
}

@Composable
private fun HomeScreen(onVipClick: () -> Unit) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so form and result
    // state survive recomposition.
    val viewModel: NamingViewModel = viewModel()
    val context = LocalContext.current
    val submitScope = rememberCoroutineScope()
    val formData = viewModel.formData.collectAsState()
    val uiState = viewModel.uiState.collectAsState()
    // Seeded once from UsageManager; the form item receives the holder itself rather than the
    // number.
    val dailyRemaining = remember { mutableIntStateOf(UsageManager.getRemainingUsage(context)) }

    // Rebuilt on every recomposition. The header and form are always present, followed by an error
    // entry or by the bazi and results entries depending on uiState; other states add nothing.
    val items = buildList {
        add(NamingTopHeaderItem(onVipClick))
        add(NamingFormItem(viewModel, submitScope, context, UserManager.promoRemaining, formData, dailyRemaining, uiState))
        when (val state = uiState.value) {
            is NamingUiState.Error -> add(NamingErrorItem(uiState))
            is NamingUiState.Success -> {
                add(NamingBaziItem(state.data))
                add(NamingResultsItem(state.data, viewModel))
            }
            else -> Unit
        }
    }
    LazyColumn(modifier = Modifier.fillMaxSize().background(Color(0xFFFCF9F2))) {
        // with(item) puts the entry in scope so that its LazyItemScope.Content extension can be
        // called inside items.
        items(items) { item -> with(item) { Content() } }
    }
    NameDetailDialog(viewModel)
}

@Composable
private fun NameDetailDialog(viewModel: NamingViewModel) {
    val state by viewModel.nameDetailState.collectAsState()
    // Idle draws nothing; any other state opens the dialog.
    if (state == NameDetailUiState.Idle) return
    Dialog(onDismissRequest = viewModel::dismissNameDetail) {
        Card {
            Column(modifier = Modifier.padding(16.dp)) {
                when (val detail = state) {
                    is NameDetailUiState.Success -> {
                        Text(detail.nameResult.name, fontWeight = FontWeight.Bold)
                        // The HTML is loaded in update rather than factory, so a new detail is
                        // applied on recomposition and not only when the WebView is first created;
                        // the base URL passed is null.
                        AndroidView(
                            factory = { WebView(it) },
                            update = { it.loadDataWithBaseURL(null, detail.htmlContent, "text/html", "utf-8", null) },
                            modifier = Modifier.fillMaxWidth().height(420.dp)
                        )
                    }
                    is NameDetailUiState.Error -> Text(detail.message, color = Color(0xFFD32F2F))
                    else -> CircularProgressIndicator()
                }
                // Shown in every non-idle state; this button and the dialog's dismiss request both
                // call dismissNameDetail.
                TextButton(onClick = viewModel::dismissNameDetail) { Text("关闭") }
            }
        }
    }
}

@Composable
private fun PrivacyDialog() {
    // Seeded from PrivacyManager; the local flag is set together with setAgreed so the dialog
    // disappears at once.
    var agreed by remember { mutableStateOf(PrivacyManager.isAgreed()) }
    if (agreed) return
    // as? yields null when the context is not an Activity, and in that case declining does
    // nothing.
    val activity = LocalContext.current as? Activity
    // An empty onDismissRequest keeps outside taps and back from closing the dialog, so only the
    // two buttons can end it.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("用户协议与隐私政策") },
        text = { Text("欢迎使用宝贝起名。我们会根据隐私政策处理您的信息，请阅读并同意后开始使用。") },
        confirmButton = { TextButton(onClick = { PrivacyManager.setAgreed(true); agreed = true }) { Text("同意") } },
        dismissButton = { TextButton(onClick = { activity?.finish() }) { Text("不同意") } }
    )
}
