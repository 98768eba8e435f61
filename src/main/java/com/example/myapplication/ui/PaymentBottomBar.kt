/*
 * Bottom bar of the payment screen. It shows the price and a pay button, and the button is
 * disabled and shows a spinner while a payment is processing.
 */
package com.example.myapplication.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PaymentBottomBar(price: Double, isProcessing: Boolean, onPay: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The Double is printed as it is, so 0.0 shows as "¥0.0" and 19.9 as "¥19.9", with no
        // fixed number of decimal places.
        Text("¥$price", color = Color(0xFFCC3333), fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // enabled is false while processing, so onPay cannot fire again until isProcessing turns
        // false.
        Button(
            onClick = onPay, enabled = !isProcessing,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFCC3333))
        ) {
            if (isProcessing) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
            else Text("立即支付")
        }
    }
}
