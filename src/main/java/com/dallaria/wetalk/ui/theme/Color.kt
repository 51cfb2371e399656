/*
 * Defines the app's fixed ARGB colors and groups them into a light and a dark ThemeColors palette,
 * plus the CompositionLocal that carries the active palette. UI code reads whichever palette is
 * provided through LocalThemeColors, and gets light values when nothing is provided. Each literal
 * is 0xAARRGGBB, so the first byte is opacity.
 */
package com.dallaria.wetalk.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// ========== 品牌蓝色调色板 ==========

/** 主品牌蓝 */
val BluePrimary = Color(0xFF007AFF)

/** 深蓝 */
val BlueDark = Color(0xFF0066CC)

/** 浅蓝 */
val BlueLight = Color(0xFF99C2FF)

/** 蓝色表面 */
val BlueSurface = Color(0xFFE5F1FF)

/** 蓝色描边 */
val BlueStroke = Color(0xFFCCE4FF)

/** 成功色 */
val Success = Color(0xFF34C759)

/** 警告色 */
val Warning = Color(0xFFFF9500)

/** 错误色 */
val Error = Color(0xFFFF3B30)

/** 信息色 */
val Info = Color(0xFF007AFF)

/**
 * Not part of either palette below, so it stays the same in light and dark mode.
 */
val PurplePrimary = Color(0xFF8B5CF6)

// ========== 浅色主题 ==========

/** 文本主色 */
val LightTextPrimary = Color(0xFF1C1C1E)

/** 文本次色 */
val LightTextSecondary = Color(0xFF8E8E93)

/** 文本三级色 */
val LightTextTertiary = Color(0xFFC7C7CC)

/** 文本禁用色 */
val LightTextDisabled = Color(0xFFD1D1D6)

/** 页面背景色 */
val LightBackground = Color(0xFFF2F2F7)

/** 表面色 */
val LightSurface = Color(0xFFFFFFFF)

/** 卡片背景色 */
val LightCardBackground = Color(0xFFFFFFFF)

/** 边框色 */
val LightBorder = Color(0xFFC6C6C8)

/** 分割线 */
val LightDivider = Color(0xFFE5E5EA)

// ---- 顶部栏 ----

val LightTopBarBackground = Color(0xF2FFFFFF)
/**
 * Both gradient stops are fully opaque, unlike the translucent top bar background above.
 */
val LightTopBarGradientTop = Color(0xFFECECF1)   // 顶部渐变起始色
val LightTopBarGradientBottom = Color(0xFFDADAE0) // 顶部渐变结束色

/** 顶部栏底部描边色 */
val LightTopBarDivider = Color(0x1F000000)


// ========== 深色主题 ===========
val DarkBackground = Color(0xFF0F0F0F)
/**
 * Dark layers get lighter as they rise: background 0F, surface 1A, card 24 per channel, so cards
 * stand out from the page.
 */
val DarkSurface = Color(0xFF1A1A1A)
val DarkCardBackground = Color(0xFF242424)
val DarkBorder = Color(0xFF333333)
val DarkDivider = Color(0xFF2A2A2A)
/**
 * Text steps down from pure white through darker grays, so disabled text has the least contrast.
 */
val DarkTextPrimary = Color(0xFFFFFFFF)
val DarkTextSecondary = Color(0xFF9CA3AF)
val DarkTextTertiary = Color(0xFF6B7280)
val DarkTextDisabled = Color(0xFF4B5563)

/**
 * As a static local, replacing the provided palette recomposes all content under the provider
 * rather than tracking single reads.
 */
val LocalThemeColors = staticCompositionLocalOf<ThemeColors> {
    // Used when no provider is present; it repeats LightThemeColors field by field, so an edit to
    // one must be copied to the other.
    ThemeColors(
        textPrimary = LightTextPrimary,
        textSecondary = LightTextSecondary,
        textTertiary = LightTextTertiary,
        textDisabled = LightTextDisabled,
        background = LightBackground,
        surface = LightSurface,
        cardBackground = LightCardBackground,
        border = LightBorder,
        divider = LightDivider,
        playerBackground = BlueSurface,
        accentBackground = BlueSurface,
        topBarBackground = LightTopBarBackground,
        topBarTextColor = LightTextPrimary,
        profileHeaderBackground = BluePrimary,
    )
}

val LightThemeColors = ThemeColors(
    textPrimary = LightTextPrimary,
    textSecondary = LightTextSecondary,
    textTertiary = LightTextTertiary,
    textDisabled = LightTextDisabled,
    background = LightBackground,
    surface = LightSurface,
    cardBackground = LightCardBackground,
    border = LightBorder,
    divider = LightDivider,
    playerBackground = BlueSurface,
    accentBackground = BlueSurface,
    topBarBackground = LightTopBarBackground,
    topBarTextColor = LightTextPrimary,
    profileHeaderBackground = BluePrimary,
)

/**
 * Unlike light, the top bar text is BluePrimary, the player background is a 0x12 gray between
 * background and surface, and the accent and profile header reuse the card color.
 */
val DarkThemeColors =  ThemeColors(
    textPrimary = DarkTextPrimary,
    textSecondary = DarkTextSecondary,
    textTertiary = DarkTextTertiary,
    textDisabled = DarkTextDisabled,
    background = DarkBackground,
    surface = DarkSurface,
    cardBackground = DarkCardBackground,
    border = DarkBorder,
    divider = DarkDivider,
    playerBackground =  Color(0xFF121212),
    accentBackground = DarkCardBackground,
    topBarBackground = DarkSurface,
    topBarTextColor = BluePrimary,
    profileHeaderBackground = DarkCardBackground
)
