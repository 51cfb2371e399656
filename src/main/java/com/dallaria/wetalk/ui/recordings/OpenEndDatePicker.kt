/*
 * Click callback that shows the end date picker by setting its shared visibility state to true.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class OpenEndDatePicker(
    private val showEndDatePickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowEndDatePicker(showEndDatePickerDelegate, true)
    }
}
