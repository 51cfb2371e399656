/*
 * Cancels the password dialog: hides it and wipes both typed passwords, so reopening it starts
 * with empty fields.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.runtime.MutableState

private class CancelPasswordDialog(
    private val showPasswordDialog: MutableState<Boolean>,
    private val editPassword: MutableState<String>,
    private val editPasswordConfirm: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showPasswordDialog.value = false
        editPassword.value = ""
        editPasswordConfirm.value = ""
    }
}
