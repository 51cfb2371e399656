/*
 * Composable label for the register dialog's SMS button, switching between a countdown and the
 * request prompt.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * 注册对话框 - 倒计时文本
 */
internal class RegisterDialogCountdownText(
    private val uiState: LoginUiState
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // A positive smsCountdown such as 42 shows "42s后重发"; zero or less shows "获取验证码".
        Text(
            text = if (uiState.smsCountdown > 0) "${uiState.smsCountdown}s后重发" else "获取验证码",
            fontSize = 13.sp
        )
    }
}
