/*
 * Works the same as LoginPhoneChangeFirst: each edited phone text goes through setLoginPhone into
 * the login phone state it was given.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState

internal class LoginPhoneChangeSecond(private val loginPhone: MutableState<String>) : (String) -> Unit {
            override fun invoke(value: String) {
                setLoginPhone(loginPhone, value)
            }
        }
