/*
 * Saves the edited store name through the view model and closes the store name dialog, leaving the
 * edit text as typed.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.runtime.MutableState

private class SaveStoreNameAction(
    private val viewModel: ProfileViewModel,
    private val editStoreName: MutableState<String>,
    private val showStoreNameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.updateProfile(storeName = editStoreName.value)
        showStoreNameDialog.value = false
    }
}
