/*
 * Adapts an item-to-key function to work on list indices. An index outside items throws.
 */
package com.dallaria.wetalk.ui.voiceprints

import com.dallaria.wetalk.data.model.VoiceprintItem

// Maps a list index to the key of the item at that index
internal class VoiceprintsScreenItemKey(
    private val key: Function1<VoiceprintItem, Any>,
    private val items: List<VoiceprintItem>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
