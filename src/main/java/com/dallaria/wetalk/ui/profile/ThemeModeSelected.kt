/*
 * Callback for a theme-mode choice that ignores the mode given.
 */
package com.dallaria.wetalk.ui.profile

import com.dallaria.wetalk.ui.theme.ThemeMode

private object ThemeModeSelected : (ThemeMode) -> Unit {
    override fun invoke(mode: ThemeMode) = Unit
}
