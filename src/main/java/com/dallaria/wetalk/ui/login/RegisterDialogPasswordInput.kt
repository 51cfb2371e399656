/*
 * Stores password input in the shared state only while it stays within the length cap.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

/**
 * 注册对话框 - 密码输入回调
 */
internal class RegisterDialogPasswordInput(
    private val password: MutableState<String>
) : (String) -> Unit {
    /**
     * An edit longer than 20 characters is dropped whole, keeping the previous value rather than
     * truncating.
     */
    override fun invoke(input: String) {
        // 限制密码最大长度为20字符
        if (input.length <= 20) password.value = input
    }
}
