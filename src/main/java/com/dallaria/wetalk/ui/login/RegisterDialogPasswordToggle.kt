/*
 * Flips the shared password-visibility flag; the icon and button read this same state.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

/**
 * 注册对话框 - 密码可见性切换
 */
internal class RegisterDialogPasswordToggle(
    private val passwordVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { passwordVisible.value = !passwordVisible.value }
}
