/*
 * Stores each new typed password in the shared state, replacing the earlier text.
 */
package com.dallaria.wetalk.ui.profile

private class EditPasswordChanged(
    private val editPassword: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
    override fun invoke(password: String) {
        editPassword.value = password
    }
}
