/*
 * Describes one team; the annotations map snake_case JSON keys onto camelCase fields.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class TeamItem(
    @SerializedName("team_id") val teamId: Int = 0,
    val name: String = "",
    val role: String = "member",
    @SerializedName("quota_hours") val quotaHours: Double = 0.0,
    @SerializedName("contact_phone") val contactPhone: String = ""
)
