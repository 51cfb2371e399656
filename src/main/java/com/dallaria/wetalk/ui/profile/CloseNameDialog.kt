/*
 * Hides the name dialog by setting its shared visibility flag to false.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.runtime.MutableState

private class CloseNameDialog(
    private val showNameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNameDialog.value = false
    }
}
