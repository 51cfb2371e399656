/*
 * Composable label for the login page's SMS button, picking text and colour from the login state.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.BluePrimary

/**
 * 登录页 - 短信验证码倒计时文本
 */
internal class SmsCountdownText(
    private val state: LoginUiState
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Order matters: sending overrides the countdown, so isSendingSms with smsCountdown 15
        // shows "发送中..."; without sending, 15 shows "15秒", and 0 shows "获取验证码".
        val text = when {
            state.isSendingSms -> "发送中..."
            state.smsCountdown > 0 -> "${state.smsCountdown}秒"
            else -> "获取验证码"
        }
        // Only a positive countdown greys the text, so during sending with no countdown it stays
        // blue.
        Text(
            text = text,
            fontSize = 13.sp,
            color = if (state.smsCountdown > 0) ThemeColor.textTertiary else BluePrimary
        )
    }
}
