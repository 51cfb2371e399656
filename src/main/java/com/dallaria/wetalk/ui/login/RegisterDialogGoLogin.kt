/*
 * Go-to-login callback that passes the registered phone from uiState to the caller's navigation
 * function.
 */
package com.dallaria.wetalk.ui.login

/**
 * 注册对话框 - 前往登录按钮回调
 */
internal class RegisterDialogGoLogin(
    private val onGoLogin: (String) -> Unit,
    private val uiState: LoginUiState
) : () -> Unit {
    override fun invoke() {
        // 带上已注册的手机号前往登录
        onGoLogin.invoke(uiState.registeredPhone)
    }
}
