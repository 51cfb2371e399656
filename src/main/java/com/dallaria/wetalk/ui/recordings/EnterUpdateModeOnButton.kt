/*
 * Action that only sets the shared update-mode state to true and never clears it.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class EnterUpdateModeOnButton(
    private val isUpdateMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.isUpdateMode.value = true
    }
}
