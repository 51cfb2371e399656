/*
 * A dismiss handler that only hides the start-date picker and leaves the filters untouched.
 */
package com.dallaria.wetalk.ui.packages

import androidx.compose.runtime.MutableState

internal class HideStartDatePicker(
    private val showStartDatePicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showStartDatePicker.value = false
    }
}
