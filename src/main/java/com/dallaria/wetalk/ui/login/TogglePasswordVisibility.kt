/*
 * Flips the password-visible flag by reading it with isPasswordVisible and writing back its
 * negation, so each call swaps shown and hidden.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

internal class TogglePasswordVisibility(private val passwordVisible: MutableState<Boolean>) : () -> Unit {
        override fun invoke() {
            setPasswordVisible(passwordVisible, !isPasswordVisible(passwordVisible))
        }
    }
