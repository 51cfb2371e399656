/*
 * Holds the app's own color roles that the Material scheme lacks; WeTalkTheme picks
 * LightThemeColors or DarkThemeColors by mode and exposes the choice through LocalThemeColors.
 */
package com.dallaria.wetalk.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Every field is required, so each theme instance must set all fourteen roles.
 */
data class ThemeColors(
    // ===== 文字色 =====
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val textDisabled: Color,

    // ===== 背景 =====
    val background: Color,
    val surface: Color,
    val cardBackground: Color,

    // ===== 边框 =====
    val border: Color,
    val divider: Color,

    // ===== 播放器 =====
    val playerBackground: Color,

    // ===== 强调色组 =====
    val accentBackground: Color,

    // ===== 顶栏 =====
    val topBarBackground: Color,
    val topBarTextColor: Color,

    // ===== Profile 沉浸式 =====
    val profileHeaderBackground: Color,
)
