/*
 * Clears the view model's message once, 2.5 seconds after entering composition; leaving earlier
 * cancels the timer.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay

/**
 * 操作结果提示 2.5 秒后自动消失
 */
@Composable
fun ConsumeMessageAfterDelay(viewModel: TrashViewModel) {
    LaunchedEffect(Unit) {
        // 延迟 2500 毫秒
        delay(2500)
        // 消费信息
        viewModel.consumeMessage()
    }
}
