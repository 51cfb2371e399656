/*
 * Handles phone-field edits by passing each new text to setLoginPhone with the login phone state
 * it wraps.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

internal class LoginPhoneChangeFirst(private val loginPhone: MutableState<String>) : (String) -> Unit {
        override fun invoke(value: String) {
            setLoginPhone(loginPhone, value)
        }
    }
