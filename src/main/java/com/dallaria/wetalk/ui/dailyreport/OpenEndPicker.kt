/*
 * Opens the end-date picker by setting its shared visibility flag to true.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class OpenEndPicker(
    private val showEndPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEndPicker.value = true
    }
}
