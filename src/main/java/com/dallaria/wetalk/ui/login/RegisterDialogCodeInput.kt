/*
 * Filters typed verification-code input before storing it in the shared state.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

/**
 * 注册对话框 - 验证码输入处理
 */
internal class RegisterDialogCodeInput(
    private val code: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Keeps at most six digits, so a longer pasted code is cut, not refused.
        code.value = input.filter { it.isDigit() }.take(6)
    }
}
