/*
 * Dismiss handler that closes the start-date picker and leaves both filter values as they are.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class HideStartPicker(private val showStartPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showStartPicker.value = false
    }
}
