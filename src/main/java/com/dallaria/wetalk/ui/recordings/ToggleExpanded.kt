/*
 * Flips the shared menu flag on each call, so repeated taps alternate between open and closed.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

/** Toggles the expanded state of the member menu; the passed value is ignored. */
internal class ToggleExpanded(private val expanded: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        expanded.value = !expanded.value
    }
}
