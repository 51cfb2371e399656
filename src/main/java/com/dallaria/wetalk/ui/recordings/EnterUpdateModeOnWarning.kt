/*
 * Click action that switches the shared update-mode state on and never switches it off.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class EnterUpdateModeOnWarning(
    private val isUpdateMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        this.isUpdateMode.value = true
    }
}
