/*
 * Action that leaves update mode and clears the existing role id, resetting both shared states in
 * one call.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class ResetRoleAction(
    private val isUpdateMode: MutableState<Boolean>,
    private val existingRoleId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        this.isUpdateMode.value = false
        this.existingRoleId.value = null
    }
}
