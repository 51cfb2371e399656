/*
 * Stores nickname text in the shared state as typed, with no filtering or length limit.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

/**
 * 注册对话框 - 昵称输入回调
 */
internal class RegisterDialogNicknameInput(
    private val nickname: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) { nickname.value = input }
}
