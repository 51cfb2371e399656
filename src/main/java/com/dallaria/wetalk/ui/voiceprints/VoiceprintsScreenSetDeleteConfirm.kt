/*
 * Click action that puts the held item into the delete-confirm state. A non-null value there marks
 * a pending delete confirmation.
 */
package com.dallaria.wetalk.ui.voiceprints

import androidx.compose.runtime.MutableState
import com.dallaria.wetalk.data.model.VoiceprintItem

internal class VoiceprintsScreenSetDeleteConfirm(
    private val item: VoiceprintItem,
    private val deleteConfirmItemDelegate: MutableState<VoiceprintItem?>,
) : Function0<Unit> {
    override operator fun invoke() { deleteConfirmItemDelegate.value = item }
}
