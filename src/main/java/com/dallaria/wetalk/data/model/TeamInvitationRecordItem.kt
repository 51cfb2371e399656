/*
 * Records one invitation sent to a phone number, with its status and creation time.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class TeamInvitationRecordItem(
    @SerializedName("invitation_id")
    val invitationId: Int = 0,
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("status")
    val status: String = "",
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("handled_at")
    val handledAt: String = ""
)
