/*
 * Shows an eye icon that follows the password-visible state: Visibility while it is true and
 * VisibilityOff while it is false, tinted with ThemeColor.textSecondary. Because it reads the
 * state TogglePasswordVisibility flips, it redraws after each toggle.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dallaria.wetalk.ui.theme.ThemeColor

@Composable
internal fun PasswordVisibilityIcon(passwordVisible: MutableState<Boolean>) {
    Icon(
        imageVector = if (isPasswordVisible(passwordVisible)) Icons.Default.Visibility else Icons.Default.VisibilityOff,
        contentDescription = null,
        tint = ThemeColor.textSecondary
    )
}
