/*
 * Stores each new edited store name in the shared state, replacing the earlier text.
 */
package com.dallaria.wetalk.ui.profile

private class EditStoreNameChanged(
    private val editStoreName: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
    override fun invoke(storeName: String) {
        editStoreName.value = storeName
    }
}
