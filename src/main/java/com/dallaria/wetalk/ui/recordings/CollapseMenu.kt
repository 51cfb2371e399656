/*
 * Only ever sets the flag to false, so calling it on an already closed menu changes nothing.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

/** Callback that collapses the member ExposedDropdownMenu. */
internal class CollapseMenu(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
