/*
 * Hides the store name dialog by setting its shared flag to false and keeps the typed text.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.runtime.MutableState

private class CloseStoreNameDialog(
    private val showStoreNameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showStoreNameDialog.value = false
    }
}
