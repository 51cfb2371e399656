/*
 * Holds one request to join a team as Gson reads it from JSON, renaming snake_case keys.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class TeamApplicationItem(
    @SerializedName("application_id")
    val applicationId: Int = 0,
    @SerializedName("user_id")
    val userId: Int = 0,
    val phone: String = "",
    val nickname: String = "",
    val message: String = "",
    val status: String = "pending",
    @SerializedName("created_at")
    val createdAt: String = ""
)
