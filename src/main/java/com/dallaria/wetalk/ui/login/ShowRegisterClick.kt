/*
 * Opens the registration view: first calls clearError and consumeRegisteredPhone on the view
 * model, then sets the showRegister state to true.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

internal class ShowRegisterClick(
    private val viewModel: LoginViewModel,
    private val showRegister: MutableState<Boolean>
) : () -> Unit {
        override fun invoke() {
            viewModel.clearError()
            viewModel.consumeRegisteredPhone()
            setShowRegister(showRegister, true)
        }
    }
