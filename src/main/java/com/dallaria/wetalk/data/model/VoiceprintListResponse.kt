/*
 * Wraps a voiceprint list reply, where a missing items key leaves an empty list.
 */
package com.dallaria.wetalk.data.model

data class VoiceprintListResponse(
    val success: Boolean = false,
    val items: List<VoiceprintItem> = emptyList()
)
