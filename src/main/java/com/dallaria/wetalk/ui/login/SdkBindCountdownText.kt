/*
 * Composable label for the bind panel's SMS button, choosing its text and colour from the login
 * state.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.BluePrimary

/**
 * 直登绑定手机面板 - 倒计时文本
 */
internal class SdkBindCountdownText(
    private val state: LoginUiState
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Sending is checked first: with isSendingSms true the label reads "发送中..." even at a
        // countdown of 30; otherwise 30 gives "30秒".
        val text = when {
            state.isSendingSms -> "发送中..."
            state.smsCountdown > 0 -> "${state.smsCountdown}秒"
            else -> "获取验证码"
        }
        // Colour depends only on the countdown, so while sending with a zero countdown the text
        // stays blue.
        Text(
            text = text,
            fontSize = 13.sp,
            color = if (state.smsCountdown > 0) ThemeColor.textTertiary else BluePrimary
        )
    }
}
