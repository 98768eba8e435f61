package com.example.myapplication

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.myapplication.network.UserManager
import com.example.myapplication.utils.FavoritesManager
import com.example.myapplication.utils.PrivacyManager
import org.junit.rules.ExternalResource

/**
 * The managers are singletons that outlive one Robolectric test's application: point them at the
 * new one before MainActivity starts, with privacy consent given unless a test asks otherwise.
 */
class FreshApp(private val agreed: Boolean = true) : ExternalResource() {
    override fun before() {
        for (manager in listOf(UserManager, FavoritesManager, PrivacyManager)) {
            manager.javaClass.getDeclaredField("prefs").apply { isAccessible = true }.set(manager, null)
        }
        FavoritesManager.getFavorites().clear()
        UserManager.logout()
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("is_privacy_policy_agreed", agreed).commit()
    }
}
