/*
 * Confirms a password change: passes the typed password to the view model, then empties both
 * fields and closes the dialog.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.runtime.MutableState

private class ConfirmPasswordUpdate(
    private val viewModel: ProfileViewModel,
    private val editPassword: MutableState<String>,
    private val editPasswordConfirm: MutableState<String>,
    private val showPasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.updateProfile(password = editPassword.value)
        // The field is cleared after the call, because clearing it first would send an empty
        // password.
        editPassword.value = ""
        editPasswordConfirm.value = ""
        showPasswordDialog.value = false
    }
}
