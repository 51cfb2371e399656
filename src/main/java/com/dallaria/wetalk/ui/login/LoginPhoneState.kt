/*
 * Each call makes a new Compose state holder for the login phone number, starting empty.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LoginPhoneState : () -> MutableState<String> {
        override fun invoke(): MutableState<String> = mutableStateOf("")
    }
