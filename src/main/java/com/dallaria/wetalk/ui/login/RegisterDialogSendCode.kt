/*
 * Click callback that requests an SMS code for whatever phone value the state holds when clicked.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

/**
 * 注册对话框 - 发送验证码回调
 */
internal class RegisterDialogSendCode(
    private val viewModel: LoginViewModel,
    private val phone: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.sendSmsCode(phone.value)
    }
}
