/*
 * Dismisses the delete dialog without deleting anything by clearing its shared visibility flag.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class HideDeleteDialogAction(private val showDeleteDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
