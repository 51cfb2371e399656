/*
 * Send-code callback whose phone string is fixed when the instance is built.
 */
package com.dallaria.wetalk.ui.login

/**
 * 登录页 - 发送验证码回调
 */
internal class SmsSendCode(
    private val viewModel: LoginViewModel,
    private val phone: String
) : () -> Unit {
    override fun invoke() {
        viewModel.sendSmsCode(phone)
    }
}
