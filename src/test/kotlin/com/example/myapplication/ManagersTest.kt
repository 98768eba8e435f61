/*
 * Checks how PaymentManager and FeedbackManager turn back-end replies into failed Results. The
 * first test goes through each manager's own client and expects the server's refusal text as the
 * exception message. The second swaps that client for a canned one to force non-JSON replies,
 * which must become network, parse or server errors.
 */
package com.example.myapplication

import com.example.myapplication.network.FeedbackManager
import com.example.myapplication.network.PaymentManager
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sun.misc.Unsafe

@RunWith(RobolectricTestRunner::class)
class ManagersTest {
    @Test fun refusalsFromTheBackEndCarryItsMessage() = runBlocking {
        assertEquals("未知配置: nope", PaymentManager.getConfig("nope").exceptionOrNull()?.message)
        assertEquals("用户不存在", PaymentManager.createOrder(-1, 29.9, "alipay").exceptionOrNull()?.message)
        assertEquals("反馈内容不能为空", FeedbackManager.submitFeedback(null, "bug", " ", "a@b.c").exceptionOrNull()?.message)
    }

    /** Swaps the manager's client (a static final field of the object) for the block, then puts it back. */
    private fun <T> withClient(manager: Any, client: OkHttpClient, block: suspend () -> T): T {
        // Reflection's Field.set refuses static final fields, so Unsafe locates the static slot by
        // base and offset and writes it directly.
        val field = manager.javaClass.getDeclaredField("client")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        val base = unsafe.staticFieldBase(field)
        val offset = unsafe.staticFieldOffset(field)
        // The original client is kept so that the finally block puts it back even if the block
        // throws, and later tests use the real client.
        val original = unsafe.getObject(base, offset)
        unsafe.putObject(base, offset, client)
        try { return runBlocking { block() } } finally { unsafe.putObject(base, offset, original) }
    }

    @Test fun repliesThatAreNotJsonBecomeFailures() {
        val page = "<html>502 Bad Gateway</html>"
        // The same HTML page gives different messages. getConfig reports Network error on a 502
        // and Parse error on a 200. createOrder puts the raw body into its Server error message.
        assertEquals("Network error", withClient(PaymentManager, cannedClient(502, page)) { PaymentManager.getConfig("vip_price") }.exceptionOrNull()?.message)
        assertEquals("Parse error", withClient(PaymentManager, cannedClient(200, page)) { PaymentManager.getConfig("vip_price") }.exceptionOrNull()?.message)
        assertEquals("Server error: $page", withClient(PaymentManager, cannedClient(502, page)) { PaymentManager.createOrder(1, 29.9, "wechat") }.exceptionOrNull()?.message)
        // For feedback only the failure is checked, not its message.
        assertEquals(true, withClient(FeedbackManager, cannedClient(200, page)) { FeedbackManager.submitFeedback("u", "bug", "text", "c") }.isFailure)
    }
}
