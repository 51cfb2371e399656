/*
 * Click action that marks the held item's id as the playing role in the view model.
 */
package com.dallaria.wetalk.ui.voiceprints

import com.dallaria.wetalk.data.model.VoiceprintItem

internal class VoiceprintsScreenSetPlaying(
    private val viewModel: VoiceprintsViewModel,
    private val item: VoiceprintItem,
) : Function0<Unit> {
    override operator fun invoke() { viewModel.setPlayingRoleId(item.id) }
}
