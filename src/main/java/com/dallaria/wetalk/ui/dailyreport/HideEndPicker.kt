/*
 * Dismisses the end-date picker by clearing its visibility flag and leaves the date filter
 * unchanged.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class HideEndPicker(
    private val showEndPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEndPicker.value = false
    }
}
