/*
 * Starts the app: sets up the user, favorites and privacy managers with the application context,
 * then draws edge to edge and shows MainActivityContent.
 */
package com.example.myapplication

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.myapplication.network.UserManager
import com.example.myapplication.utils.FavoritesManager
import com.example.myapplication.utils.PrivacyManager

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize UserManager
        UserManager.init(applicationContext)

        // Initialize FavoritesManager
        FavoritesManager.init(applicationContext)

        // Initialize PrivacyManager
        PrivacyManager.init(applicationContext)

        enableEdgeToEdge()
        // The managers are set up before this call, so they are ready before the first composition
        // runs.
        setContent {
            MainActivityContent()
        }
    }
}
