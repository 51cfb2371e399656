/*
 * Reacts to a voiceprint extraction result and, when allowed, goes on to enable the new voiceprint
 * through VoiceprintCreatedToast.
 */
package com.dallaria.wetalk.ui.recordings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class ExtractResultHandler(
    private val viewModel: RecordingsViewModel,
    private val context: Context,
    private val extractDialogVisible: MutableState<Boolean>,
    private val extractVoiceprintMode: MutableState<Boolean>,
    private val eventId: String,
) : (Boolean, String, Boolean, Int?) -> Unit {
    override fun invoke(success: Boolean, message: String, canEnable: Boolean, voiceprintId: Int?) {
        if (success) {
            // On success the dialog and extraction mode close before enabling starts, so the
            // screen leaves the mode even if enabling later fails.
            extractDialogVisible.value = false
            extractVoiceprintMode.value = false
            // Enabling needs both conditions; for example, canEnable true with a null id only
            // shows the message.
            if (canEnable && voiceprintId != null) {
                viewModel.enableVoiceprint(voiceprintId, VoiceprintCreatedToast(context, viewModel, eventId))
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        } else {
            // On failure the dialog and mode stay as they are, so the user can try again.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
