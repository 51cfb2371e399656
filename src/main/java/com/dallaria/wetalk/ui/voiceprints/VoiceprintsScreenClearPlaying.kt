/*
 * Click action that clears the playing role by passing null.
 */
package com.dallaria.wetalk.ui.voiceprints

internal class VoiceprintsScreenClearPlaying(
    private val viewModel: VoiceprintsViewModel,
) : Function0<Unit> {
    override operator fun invoke() { viewModel.setPlayingRoleId(null) }
}
