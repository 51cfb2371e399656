/*
 * Click action that passes the held item's id and its isActive flag to viewModel.toggleActive.
 */
package com.dallaria.wetalk.ui.voiceprints

import com.dallaria.wetalk.data.model.VoiceprintItem

internal class VoiceprintsScreenToggleActive(
    private val viewModel: VoiceprintsViewModel,
    private val item: VoiceprintItem,
) : Function0<Unit> {
    override operator fun invoke() { viewModel.toggleActive(item.id, item.isActive) }
}
