package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * 会话中的说话人映射条目。
 */
data class SpeakerMapping(
    @SerializedName("user_id") val userId: Int = 0,
    @SerializedName("user_name") val userName: String = "",
)
