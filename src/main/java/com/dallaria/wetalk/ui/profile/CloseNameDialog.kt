/*
 * Hides the name dialog by setting its shared visibility flag to false.
 */
package com.dallaria.wetalk.ui.profile

private class CloseNameDialog(
    private val showNameDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNameDialog.value = false
    }
}
