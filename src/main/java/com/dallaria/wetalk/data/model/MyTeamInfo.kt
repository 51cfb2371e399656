/*
 * Team membership record parsed by Gson from snake_case keys; every field has a default, so a
 * missing role reads member.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class MyTeamInfo(
    @SerializedName("team_id") val teamId: Int = 0,
    @SerializedName("team_name") val teamName: String = "",
    val role: String = "member",
    @SerializedName("quota_hours") val quotaHours: Double = 0.0,
    @SerializedName("contact_phone") val contactPhone: String = "",
)
