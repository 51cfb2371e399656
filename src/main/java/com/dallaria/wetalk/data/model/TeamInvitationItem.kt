/*
 * Describes one invitation to join a team, carrying its id, the team's id and name, and creation
 * time.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class TeamInvitationItem(
    @SerializedName("invitation_id")
    val invitationId: Int = 0,
    @SerializedName("team_id")
    val teamId: Int = 0,
    @SerializedName("team_name")
    val teamName: String = "",
    @SerializedName("created_at")
    val createdAt: String = ""
)
