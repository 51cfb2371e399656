/*
 * Stores each new edited name in the shared state, replacing the earlier text.
 */
package com.dallaria.wetalk.ui.profile

private class EditNameChanged(
    private val editName: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        editName.value = name
    }
}
