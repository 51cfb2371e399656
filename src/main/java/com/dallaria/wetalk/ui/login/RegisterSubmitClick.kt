/*
 * Submits the registration form. On each call it reads the phone, code, password and nickname from
 * their four states, in that order, and passes them to viewModel.register. The values are read at
 * click time, not when the object is built.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

internal class RegisterSubmitClick(
    private val viewModel: LoginViewModel,
    private val phone: MutableState<String>,
    private val code: MutableState<String>,
    private val password: MutableState<String>,
    private val nickname: MutableState<String>
) : () -> Unit {
        override fun invoke() {
            viewModel.register(
                registerPhoneValue(phone),
                registerCodeValue(code),
                registerPasswordValue(password),
                registerNicknameValue(nickname)
            )
        }
    }
