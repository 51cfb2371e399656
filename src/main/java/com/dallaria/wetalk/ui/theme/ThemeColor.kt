/*
 * Gives UI code short property access to the active palette: each getter reads
 * LocalThemeColors.current when called, so it returns the nearest provided ThemeColors value, or
 * the light default when none is provided. Because the getters are @Composable, they can only be
 * read during composition.
 */
package com.dallaria.wetalk.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 通过 CompositionLocal 获取当前主题颜色，
 * 此处直接调用 LocalThemeColors.current 获取颜色。
 */
object ThemeColor {
    /**
     * Nothing is cached, so a theme switch that replaces the provided palette changes these
     * results on the next recomposition.
     */
    val textPrimary: Color @Composable get() = LocalThemeColors.current.textPrimary
    val textSecondary: Color @Composable get() = LocalThemeColors.current.textSecondary
    val textTertiary: Color @Composable get() = LocalThemeColors.current.textTertiary
    val textDisabled: Color @Composable get() = LocalThemeColors.current.textDisabled

    val background: Color @Composable get() = LocalThemeColors.current.background
    val surface: Color @Composable get() = LocalThemeColors.current.surface
    val cardBackground: Color @Composable get() = LocalThemeColors.current.cardBackground

    val border: Color @Composable get() = LocalThemeColors.current.border
    val divider: Color @Composable get() = LocalThemeColors.current.divider

    val playerBackground: Color @Composable get() = LocalThemeColors.current.playerBackground
    val accentBackground: Color @Composable get() = LocalThemeColors.current.accentBackground

    val topBarBackground: Color @Composable get() = LocalThemeColors.current.topBarBackground

    val topBarTextColor: Color @Composable get() = LocalThemeColors.current.topBarTextColor

    val profileHeaderBackground: Color @Composable get() = LocalThemeColors.current.profileHeaderBackground

    // Roles the screens name that reuse the palette above: unselected tabs and placeholders in the
    // secondary text colours, a blue tint behind the selected tab, and the team actions' colours.
    val tabUnselected: Color @Composable get() = LocalThemeColors.current.textSecondary
    val textPlaceholder: Color @Composable get() = LocalThemeColors.current.textTertiary
    val bgSecondary: Color @Composable get() = LocalThemeColors.current.background
    val iconTintBlue: Color @Composable get() = LocalThemeColors.current.accentBackground
    val redLight: Color @Composable get() = Error
    val primary60: Color @Composable get() = BluePrimary.copy(alpha = 0.6f)
}
