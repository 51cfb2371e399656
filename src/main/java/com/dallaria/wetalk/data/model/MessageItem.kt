/*
 * Describes one notification message as it arrives in JSON, with snake_case keys renamed to
 * camelCase.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a missing key gives zero, false or an empty string rather than
 * null.
 */
data class MessageItem(
    val id: Int = 0,
    val title: String = "", val content: String = "",
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("event_id") val eventId: String = "",
    @SerializedName("message_type") val messageType: String = ""
)
