/*
 * Stores each new edited name in the shared state, replacing the earlier text.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.runtime.MutableState

private class EditNameChanged(
    private val editName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        editName.value = name
    }
}
