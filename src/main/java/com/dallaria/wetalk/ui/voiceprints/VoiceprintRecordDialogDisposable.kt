/*
 * Cleanup result that releases the preview ExoPlayer on dispose, after which that player can't be
 * reused.
 */
package com.dallaria.wetalk.ui.voiceprints

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class VoiceprintRecordDialogDisposable(
    private val previewPlayer: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() = previewPlayer.release()
}
