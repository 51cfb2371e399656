/*
 * Supplies the held item's audio URL by asking the view model for the item's id.
 */
package com.dallaria.wetalk.ui.voiceprints

import com.dallaria.wetalk.data.model.VoiceprintItem

internal class VoiceprintsScreenAudioUrl(
    private val viewModel: VoiceprintsViewModel,
    private val item: VoiceprintItem,
) : Function0<String> {
    override operator fun invoke(): String = viewModel.getAudioUrl(item.id)
}
