/*
 * Composable account and payment screens that read and change the UserManager and PaymentManager
 * singletons. They report navigation through callbacks and never navigate on their own. MineScreen
 * shows the user summary, links onward, and switches between login and logout, while LoginScreen
 * submits credentials, waits for a user-info refresh and then goes back. PaymentScreen loads the
 * VIP price once and keeps the price, busy flag and chosen method in state holders that it shares
 * with the remembered bottom bar; payment URLs go to the caller, which shows them in
 * PaymentWebViewScreen. Each sub-screen uses the same red top bar with a back arrow.
 */
package com.example.myapplication

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.myapplication.network.PaymentManager
import com.example.myapplication.network.UserManager
import com.example.myapplication.ui.PaymentScreenContent
import kotlinx.coroutines.launch

/**
 * The back arrow is pinned to the start edge while the title is centred across the whole bar, so
 * the title stays centred whatever the arrow's width.
 */
@Composable
private fun SubScreenTopBar(title: String, onBack: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth().height(56.dp).background(Color(0xFFCC3333)),
        contentAlignment = Alignment.Center
    ) {
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "back", tint = Color.White)
        }
        Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun MineScreen(open: (Screen) -> Unit) {
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFFCF9F2))) {
        Column(modifier = Modifier.fillMaxWidth().background(Color(0xFFCC3333)).padding(24.dp)) {
            // Falls back to the "未登录" label when currentUser is null; the VIP and promo lines
            // below appear only for a logged-in user.
            Text(UserManager.currentUser ?: "未登录", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (UserManager.isLoggedIn()) {
                // The VIP label gets the expiry in brackets only when vipExpireTime is non-null; a
                // non-VIP user gets the plain user label.
                val vip = if (UserManager.isVip) "VIP会员" + (UserManager.vipExpireTime?.let { " (到期: $it)" } ?: "") else "普通用户"
                Text(vip, color = Color.White)
                Text("免费起名机会: ${UserManager.promoRemaining}次", color = Color.White)
            }
        }
        // Each entry opens its Screen through the caller's open callback, using that Screen's own
        // label and icon.
        listOf(Screen.Payment, Screen.VotingShare, Screen.Feedback).forEach { target ->
            ListItem(
                headlineContent = { Text(target.label) },
                leadingContent = { Icon(target.icon, contentDescription = null) },
                modifier = Modifier.clickable { open(target) }
            )
        }
        // One button serves both cases: when logged in it logs out in place, otherwise it pushes
        // the Login screen.
        Button(
            onClick = { if (UserManager.isLoggedIn()) UserManager.logout() else open(Screen.Login) },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFCC3333))
        ) { Text(if (UserManager.isLoggedIn()) "退出登录" else "登录") }
    }
}

@Composable
fun LoginScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both fields are seeded once from the last saved username and password, or empty if there are
    // none.
    var username by remember { mutableStateOf(UserManager.lastUsername ?: "") }
    var password by remember { mutableStateOf(UserManager.lastPassword ?: "") }
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFFCF9F2))) {
        SubScreenTopBar(Screen.Login.label, onBack)
        Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            OutlinedTextField(username, { username = it }, label = { Text("用户名") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(password, { password = it }, label = { Text("密码") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            Button(
                onClick = {
                    if (username.isBlank() || password.isBlank()) {
                        // Blank or whitespace-only input in either field stops here with a toast,
                        // and login is not called.
                        Toast.makeText(context, "请输入用户名和密码", Toast.LENGTH_SHORT).show()
                    } else {
                        // login runs on the click itself; the refresh then runs in the screen's
                        // coroutine scope, and the screen is popped only after refreshUserInfo
                        // returns.
                        UserManager.login(username, password)
                        scope.launch { UserManager.refreshUserInfo(); onBack() }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFCC3333))
            ) { Text("登录") }
        }
    }
}

@Composable
fun PaymentScreen(onBack: () -> Unit, onNavigateToWebView: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The price starts at 0.0 and stays there if the config request fails, so the bottom bar shows
    // 0.0 until a value arrives.
    val vipPrice = remember { mutableStateOf(0.0) }
    val isProcessing = remember { mutableStateOf(false) }
    // Holds the method key ("WeChat" or "Alipay"), not the label shown on screen.
    val selectedPaymentMethod = remember { mutableStateOf("WeChat") }
    // Keyed on Unit, so the price is fetched once each time this screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        PaymentManager.getConfig("vip_price")
            .onSuccess { vipPrice.value = it.toDouble() }
            .onFailure { Toast.makeText(context, "获取价格失败: ${it.message}", Toast.LENGTH_SHORT).show() }
    }
    // Built once and given the MutableState holders themselves rather than their values, so
    // building it once does not freeze the price, busy flag or method it sees.
    val bottomBar = remember { PaymentScreenContent(context, scope, onNavigateToWebView, vipPrice, isProcessing, selectedPaymentMethod) }
    Scaffold(topBar = { SubScreenTopBar("开通VIP", onBack) }, bottomBar = { bottomBar() }) { padding ->
        Column(modifier = Modifier.padding(padding).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("VIP会员：不限次数起名", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Each pair is key to label; the row and its radio button both set the same key, so
            // tapping anywhere on the row selects that method.
            listOf("WeChat" to "微信支付", "Alipay" to "支付宝").forEach { (method, label) ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { selectedPaymentMethod.value = method },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = selectedPaymentMethod.value == method, onClick = { selectedPaymentMethod.value = method })
                    Text(label)
                }
            }
        }
    }
}

@Composable
fun PaymentWebViewScreen(url: String, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        SubScreenTopBar(Screen.PaymentWebView.label, onBack)
        // The url is read only in factory, which runs when the WebView is created; the plain
        // WebViewClient keeps link navigation inside this view.
        AndroidView(
            factory = { WebView(it).apply { webViewClient = WebViewClient(); loadUrl(url) } },
            modifier = Modifier.fillMaxSize()
        )
    }
}
