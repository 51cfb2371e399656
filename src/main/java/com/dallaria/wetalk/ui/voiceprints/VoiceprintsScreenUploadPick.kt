/*
 * Starts an upload for an item. It remembers the item's role id, then opens a file picker filtered
 * to audio types.
 */
package com.dallaria.wetalk.ui.voiceprints

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.dallaria.wetalk.data.model.VoiceprintItem

internal class VoiceprintsScreenUploadPick(
    private val item: VoiceprintItem,
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val uploadRoleIdDelegate: MutableState<Int?>,
) : Function0<Unit> {
    override operator fun invoke() {
        // Stored before launching, so the picked Uri can be matched to this item when the result
        // comes back.
        uploadRoleIdDelegate.value = item.id
        filePickerLauncher.launch("audio/*")
    }
}
