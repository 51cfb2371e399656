/*
 * Stores each new typed password in the shared state, replacing the earlier text.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.runtime.MutableState

private class EditPasswordChanged(
    private val editPassword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(password: String) {
        editPassword.value = password
    }
}
