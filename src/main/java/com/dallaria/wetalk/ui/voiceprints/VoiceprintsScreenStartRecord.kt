/*
 * Starts recording for an item. It first stores the item's role id and name in shared state, then
 * asks for the RECORD_AUDIO permission.
 */
package com.dallaria.wetalk.ui.voiceprints

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.dallaria.wetalk.data.model.VoiceprintItem

internal class VoiceprintsScreenStartRecord(
    private val item: VoiceprintItem,
    private val audioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val pendingRecordRoleIdDelegate: MutableState<Int?>,
    private val pendingRecordNameDelegate: MutableState<String>,
) : Function0<Unit> {
    override operator fun invoke() {
        // Set before launch because the permission result arrives later, and it must find which
        // item to record.
        pendingRecordRoleIdDelegate.value = item.id
        pendingRecordNameDelegate.value = item.name
        audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }
}
