/*
 * Supplies the Material 3 theme, choosing a dark or light color scheme and applying default
 * typography to the given content.
 */
package com.torvavia.finitebase.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Teal is the light-mode primary, TealDark is the dark-mode primary, and Coral is the light-mode
 * tertiary.
 */
private val Teal = Color(0xFF0E7C6B)
private val TealDark = Color(0xFF3BBEA4)
private val Coral = Color(0xFFD85A30)

/**
 * Color roles not set here keep the defaults of lightColorScheme.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = Teal, onPrimary = Color.White,
    secondary = Color(0xFF4A5A56), tertiary = Coral,
    background = Color(0xFFF5F7F6), surface = Color.White,
    onSurface = Color(0xFF16211F),
    error = Color(0xFFB3442E),
)

/**
 * In the dark scheme, tertiary and error use the same color.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = TealDark, onPrimary = Color(0xFF07231D),
    secondary = Color(0xFFA4B3AE), tertiary = Color(0xFFE07B62),
    background = Color(0xFF111917), surface = Color(0xFF17201E),
    onSurface = Color(0xFFE4EBE8),
    error = Color(0xFFE07B62),
)

@Composable
fun FiniteBaseTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = Typography(),
        content = content,
    )
}
