/*
 * Enumerates the app's screens, pairing each with a Chinese display label and a filled Material
 * icon, so label and icon travel together with the screen value.
 */
package com.example.myapplication

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Label and icon are fixed per entry; ordinal and values() follow declaration order, so reordering
 * entries changes both.
 */
enum class Screen(val label: String, val icon: ImageVector) {
    Home("首页", Icons.Filled.Home),
    TestName("测名", Icons.Filled.Edit),
    Master("大师", Icons.Filled.Face),
    Mine("我的", Icons.Filled.Person),
    /**
     * Icons repeat across entries (Person, Star, ShoppingCart), so an icon does not identify a
     * single screen.
     */
    Login("登录", Icons.Filled.Person),
    Register("注册", Icons.Filled.Person),
    UserAgreement("用户协议", Icons.Filled.Person),
    PrivacyPolicy("隐私协议", Icons.Filled.Person),
    Vip("VIP", Icons.Filled.Star),
    Payment("支付", Icons.Filled.ShoppingCart),
    /**
     * Shares both label and icon with Payment, so only the entry itself distinguishes the two.
     */
    PaymentWebView("支付", Icons.Filled.ShoppingCart),
    Favorites("收藏", Icons.Filled.Star),
    VotingShare("投票", Icons.Filled.Star),
    InviteFriends("邀请好友", Icons.Filled.Person),
    RedeemCard("兑换卡密", Icons.Filled.ShoppingCart),
    Feedback("意见与反馈", Icons.Filled.Person),
    AboutUs("关于我们", Icons.Filled.Person)
}
