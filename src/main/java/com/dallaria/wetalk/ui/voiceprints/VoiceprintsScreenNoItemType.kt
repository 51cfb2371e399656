/*
 * Returns null for every item and ignores the item itself.
 */
package com.dallaria.wetalk.ui.voiceprints

import com.dallaria.wetalk.data.model.VoiceprintItem

internal object VoiceprintsScreenNoItemType : Function1<VoiceprintItem, Any?> {
    override fun invoke(item: VoiceprintItem): Any? = null
}
