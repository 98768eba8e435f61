/*
 * Drives the payment bottom bar: a tap checks login and a nonzero user ID, marks processing,
 * launches order creation in the given scope, then opens the returned pay URL or shows a toast.
 * The three MutableState values are shared with the caller, and price and processing are passed
 * into PaymentBottomBar.
 */
package com.example.myapplication.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.myapplication.network.PaymentManager
import com.example.myapplication.network.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PaymentScreenContent(
    private val context: Context,
    private val scope: CoroutineScope,
    private val onNavigateToWebView: (String) -> Unit,
    private val vipPrice: MutableState<Double>,
    private val isProcessing: MutableState<Boolean>,
    private val selectedPaymentMethod: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        PaymentBottomBar(vipPrice.value, isProcessing.value, {
            if (!UserManager.isLoggedIn()) {
                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show()
                return@PaymentBottomBar
            }
            
            val userId = UserManager.userId
            // A zero ID is treated as not yet synced, so the tap is dropped rather than queued and
            // the user must tap again after the refresh.
            if (userId == 0) {
                // Try to refresh to get ID
                Toast.makeText(context, "用户信息同步中，请稍后重试", Toast.LENGTH_SHORT).show()
                scope.launch { UserManager.refreshUserInfo() }
                return@PaymentBottomBar
            }

            // Cleared once createOrder returns, on success and failure alike.
            isProcessing.value = true
            
            // Any selection other than exactly WeChat, including an empty string, maps to alipay.
            val paymentMethod = if (selectedPaymentMethod.value == "WeChat") "wechat" else "alipay"

            scope.launch {
                // User ID and price are read again here rather than reusing the values checked
                // above.
                val result = PaymentManager.createOrder(UserManager.userId, vipPrice.value, paymentMethod)
                
                isProcessing.value = false
                
                result.onSuccess { order ->
                    if (order.payUrl.isNotEmpty()) {
                        onNavigateToWebView(order.payUrl)
                    } else {
                        Toast.makeText(context, "获取支付链接失败", Toast.LENGTH_SHORT).show()
                    }
                }.onFailure { e ->
                    Toast.makeText(context, "支付请求失败: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        })
    }
}
