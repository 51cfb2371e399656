/*
 * Redo action that clears the preview audio Uri first, then runs the caller's onRedo callback.
 */
package com.dallaria.wetalk.ui.voiceprints

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class VoiceprintRecordDialogRedo(
    private val onRedo: () -> Unit,
    private val previewUriDelegate: MutableState<Uri?>,
) : () -> Unit {
    override operator fun invoke() {
        // Cleared before onRedo so the callback already sees no preview.
        previewUriDelegate.value = null
        onRedo()
    }
}
