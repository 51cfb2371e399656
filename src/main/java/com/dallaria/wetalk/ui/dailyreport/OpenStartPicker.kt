/*
 * Shows the start-date picker by setting its shared visibility flag to true.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class OpenStartPicker(
    private val showStartPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showStartPicker.value = true
    }
}
