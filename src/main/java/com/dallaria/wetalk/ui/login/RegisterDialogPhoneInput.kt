/*
 * Filters typed phone input before storing it in the shared state.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

/**
 * 注册对话框 - 手机号输入处理
 */
internal class RegisterDialogPhoneInput(
    private val phone: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Non-digits are dropped first and the rest is cut to eleven, so "1a2b3" becomes "123".
        phone.value = input.filter { it.isDigit() }.take(11)
    }
}
