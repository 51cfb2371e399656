/*
 * Click callback that shows the start date picker by setting its shared visibility state to true.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class OpenStartDatePicker(
    private val showStartDatePickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowStartDatePicker(showStartDatePickerDelegate, true)
    }
}
