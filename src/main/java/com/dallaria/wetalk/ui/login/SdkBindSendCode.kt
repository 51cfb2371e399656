/*
 * Send-code callback for the direct-login bind panel, reading phone.value at click time.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

/**
 * 直登绑定手机面板 - 发送验证码
 */
internal class SdkBindSendCode(
    private val viewModel: LoginViewModel,
    private val phone: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        viewModel.sendSmsCode(phone.value)
    }
}
