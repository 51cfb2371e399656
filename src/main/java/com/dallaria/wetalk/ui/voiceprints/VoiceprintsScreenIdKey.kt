/*
 * Returns the item's id as its key.
 */
package com.dallaria.wetalk.ui.voiceprints

import com.dallaria.wetalk.data.model.VoiceprintItem

internal object VoiceprintsScreenIdKey : Function1<VoiceprintItem, Any> {
    override fun invoke(item: VoiceprintItem): Any = item.id
}
