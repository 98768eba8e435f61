package com.example.myapplication.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80,
)

private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40,
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // Order matters: the dynamic branch is tested first, so darkTheme still picks light or dark
    // within it, and the fixed palettes apply only when dynamic colour is off or unsupported.
    val colorScheme = when {
        // Dynamic colour schemes exist only from API 31 (S); older devices always use the fixed
        // palettes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    // å®šä¹‰è½¯ä»¶çš„æ•´ä½“é…è‰²æ–¹æ¡ˆ (ä¾‹å¦‚ä¸»è‰²è°ƒã€æ¬¡è¦è‰²ã€èƒŒæ™¯è‰²ç­‰)ã€‚
    // ðŸ’¡ é»˜è®¤çŽ°è±¡ï¼šdynamicColor = trueï¼Œæ„å‘³ç€å¦‚æžœç”¨æˆ·çš„æ‰‹æœºæ”¯æŒæ–°ç‰ˆå®‰å“ï¼ˆAndroid 12 æˆ–æ›´é«˜ï¼‰âŒšï¸
    // é‚£ä¹ˆç³»ç»Ÿä¼šç›´æŽ¥æŠŠè½¯ä»¶çš„é…è‰²å˜æˆä½ å£çº¸çš„è‰²è°ƒâœ¨ã€‚
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
