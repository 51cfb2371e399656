/*
 * Stores each new typed confirmation password in the shared state, replacing the earlier text.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.runtime.MutableState

private class EditPasswordConfirmChanged(
    private val editPasswordConfirm: MutableState<String>
) : (String) -> Unit {
    override fun invoke(password: String) {
        editPasswordConfirm.value = password
    }
}
