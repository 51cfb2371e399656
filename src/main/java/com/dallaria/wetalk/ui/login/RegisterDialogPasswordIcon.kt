/*
 * Composable icon that mirrors the shared visibility flag, showing an open eye while the password
 * is visible and a crossed eye while hidden.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.dallaria.wetalk.ui.theme.ThemeColor

/**
 * 注册对话框 - 密码可见性图标
 */
internal class RegisterDialogPasswordIcon(
    private val passwordVisible: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Reading passwordVisible.value during composition ties this icon to the state, so each
        // toggle recomposes it; the description names the action a tap performs.
        Icon(
            imageVector = if (passwordVisible.value) Icons.Default.Visibility else Icons.Default.VisibilityOff,
            contentDescription = if (passwordVisible.value) "隐藏密码" else "显示密码",
            tint = ThemeColor.textSecondary
        )
    }
}
