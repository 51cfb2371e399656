/*
 * Saves the edited store name through the view model and closes the store name dialog, leaving the
 * edit text as typed.
 */
package com.dallaria.wetalk.ui.profile

private class SaveStoreNameAction(
    private val viewModel: ProfileViewModel,
    private val editStoreName: androidx.compose.runtime.MutableState<String>,
    private val showStoreNameDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.updateProfile(storeName = editStoreName.value)
        showStoreNameDialog.value = false
    }
}
