/*
 * Builds a PlayerView bound to the shared preview ExoPlayer, with the playback controller turned
 * on and the next and previous buttons hidden. The view fills the parent's width and wraps its
 * height. Each call makes a new view, but every view drives the same player.
 */
package com.dallaria.wetalk.ui.voiceprints

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

internal class VoiceprintRecordDialogPlayerView(private val previewPlayer: ExoPlayer) :
    Function1<Context, PlayerView> {
    override operator fun invoke(ctx: Context): PlayerView = PlayerView(ctx).apply {
        player = previewPlayer
        useController = true
        setShowNextButton(false)
        setShowPreviousButton(false)
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }
}
