/*
 * Cancels the password dialog: hides it and wipes both typed passwords, so reopening it starts
 * with empty fields.
 */
package com.dallaria.wetalk.ui.profile

private class CancelPasswordDialog(
    private val showPasswordDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val editPassword: androidx.compose.runtime.MutableState<String>,
    private val editPasswordConfirm: androidx.compose.runtime.MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showPasswordDialog.value = false
        editPassword.value = ""
        editPasswordConfirm.value = ""
    }
}
