/*
 * Reports the result of enabling a new voiceprint with a toast. Only on success does it ask the
 * view model to transcribe the event again.
 */
package com.dallaria.wetalk.ui.recordings

import android.content.Context
import android.widget.Toast

internal class VoiceprintCreatedToast(
    private val context: Context,
    private val viewModel: RecordingsViewModel,
    private val eventId: String,
) : (Boolean, String) -> Unit {
    override fun invoke(enabled: Boolean, enableMessage: String) {
        if (enabled) {
            Toast.makeText(context, "声纹已创建并启用", Toast.LENGTH_SHORT).show()
            // The second argument is passed as true; its meaning is set by the view model's
            // transcribe.
            viewModel.transcribe(eventId, true)
        } else {
            Toast.makeText(context, enableMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
