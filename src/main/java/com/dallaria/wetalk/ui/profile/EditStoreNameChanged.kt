/*
 * Stores each new edited store name in the shared state, replacing the earlier text.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.runtime.MutableState

private class EditStoreNameChanged(
    private val editStoreName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(storeName: String) {
        editStoreName.value = storeName
    }
}
