/*
 * Builds the app theme from a ThemeMode. One mode check selects both the Material scheme and the
 * matching ThemeColors, and a side effect recolors the status bar. Mode and colors are then
 * provided as composition locals around MaterialTheme.
 */
package com.dallaria.wetalk.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Defaults to LIGHT when no WeTalkTheme is above the reader; being static, a new value recomposes
 * the whole provided subtree rather than tracking individual reads.
 */
val LocalThemeMode = staticCompositionLocalOf { ThemeMode.LIGHT }

private val LightColorScheme = lightColorScheme(
    primary = BluePrimary,
    onPrimary = LightCardBackground,
    primaryContainer = BlueSurface,
    onPrimaryContainer = BlueDark,
    secondary = LightTextSecondary,
    onSecondary = LightCardBackground,
    background = LightBackground,
    onBackground = LightTextPrimary,
    surface = LightCardBackground,
    onSurface = LightTextPrimary,
    error = Error,
    onError = LightCardBackground,
    outline = LightBorder
)

private val DarkColorScheme = darkColorScheme(
    primary = BluePrimary,
    onPrimary = DarkBackground,
    primaryContainer = BlueDark,
    onPrimaryContainer = BlueLight,
    secondary = DarkTextSecondary,
    onSecondary = DarkBackground,
    background = DarkBackground,
    onBackground = DarkTextPrimary,
    surface = DarkCardBackground,
    onSurface = DarkTextPrimary,
    error = Error,
    onError = DarkBackground,
    outline = DarkBorder
)

/** Material's default type scale; the screens set their own sizes where they differ. */
val WeTalkTypography = Typography()

@Composable
fun WeTalkTheme(
    mode: ThemeMode = ThemeMode.LIGHT,
    content: @Composable () -> Unit
) {
    // Both palettes come from the same mode test, so Material and custom colors always switch
    // together.
    val colorScheme = if (mode == ThemeMode.DARK) DarkColorScheme else LightColorScheme
    val themeColors = if (mode == ThemeMode.DARK) DarkThemeColors else LightThemeColors

    val view = LocalView.current
    // Edit mode is a tooling preview with no real activity window, so the status bar code is
    // skipped there.
    if (!view.isInEditMode) {
        SideEffect {
            // The view's context must be an Activity for this cast to succeed.
            val window = (view.context as Activity).window
            val statusBarColor = if (mode == ThemeMode.DARK) DarkSurface else LightTopBarGradientTop
            window.statusBarColor = statusBarColor.toArgb()
            // Light status bar appearance means dark icons, set only in LIGHT mode so they
            // contrast with the light top color.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = mode == ThemeMode.LIGHT
        }
    }

    CompositionLocalProvider(
        LocalThemeMode provides mode,
        LocalThemeColors provides themeColors
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = WeTalkTypography,
            content = content
        )
    }
}
