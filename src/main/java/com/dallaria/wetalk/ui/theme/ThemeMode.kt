/*
 * Two-state switch that WeTalkTheme reads to choose every palette.
 */
package com.dallaria.wetalk.ui.theme

enum class ThemeMode {
    LIGHT, DARK
}
