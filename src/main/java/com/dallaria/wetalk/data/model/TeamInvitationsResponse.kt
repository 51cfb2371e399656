/*
 * Holds a success flag and the invitation list, each with a default value.
 */
package com.dallaria.wetalk.data.model

data class TeamInvitationsResponse(
    val success: Boolean = false,
    val invitations: List<TeamInvitationItem> = emptyList()
)
