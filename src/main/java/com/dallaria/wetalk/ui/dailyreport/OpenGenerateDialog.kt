/*
 * Sets the generate dialog's visibility flag to true, with the same effect as the top bar's add
 * button.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class OpenGenerateDialog(
    private val showGenerateDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showGenerateDialog.value = true
    }
}
