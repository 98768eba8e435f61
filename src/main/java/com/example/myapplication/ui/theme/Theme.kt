/*
 * Picks a Material 3 color scheme and wraps the given content in MaterialTheme with that scheme
 * and the shared Typography. Wallpaper-derived schemes win when dynamic color is allowed and the
 * device supports them; otherwise the fixed purple and pink dark or light scheme is used.
 */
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
    val colorScheme = when {
        // This branch is checked first. On API 31 (S) or later with dynamicColor left true,
        // darkTheme only chooses between the two dynamic variants, and the fixed schemes below are
        // never used.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        // Reached when dynamic color is off or the device is below API 31. For example, API 30
        // with darkTheme true gives DarkColorScheme.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    // 定义软件的整体配色方案 (例如主色调、次要色、背景色等)。
    // 💡 默认现象：dynamicColor = true，意味着如果用户的手机支持新版安卓（Android 12 或更高）⌚️
    // 那么系统会直接把软件的配色变成你壁纸的色调✨。
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
