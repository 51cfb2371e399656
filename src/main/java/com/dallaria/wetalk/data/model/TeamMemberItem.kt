/*
 * Describes one team member; the annotations map the user_id and joined_at keys onto fields.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class TeamMemberItem(
    @SerializedName("user_id") val userId: Int = 0,
    val phone: String = "",
    val nickname: String = "",
    val role: String = "member",
    @SerializedName("joined_at") val joinedAt: String = ""
)
