package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * 已发消息列表项。
 */
data class SentMessageItem(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    @SerializedName("message_type") val messageType: String = "",
    @SerializedName("target_type") val targetType: String = "",
    @SerializedName("recipient_names") val recipientNames: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    // The sent-history card's meta line reads these two: who sent it and to how many.
    @SerializedName("sender_name") val senderName: String? = null,
    @SerializedName("recipient_count") val recipientCount: Int = 0,
)
