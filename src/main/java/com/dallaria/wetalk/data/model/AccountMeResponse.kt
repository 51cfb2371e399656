/*
 * Account reply with user, quota, devices and teams; every field has a default, so keys absent
 * from the JSON stay zero, empty or false.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class AccountMeResponse(
    val success: Boolean = false,
    @SerializedName("user_id") val userId: Int = 0,
    val phone: String = "",
    val nickname: String = "",
    @SerializedName("personal_quota_hours") val personalQuotaHours: Double = 0.0,
    val devices: List<MyDevice> = emptyList(),
    val teams: List<MyTeamInfo> = emptyList()
)
