/*
 * Wraps invitation records with a success flag, both defaulting to false or empty.
 */
package com.dallaria.wetalk.data.model

data class TeamInvitationRecordsResponse(
    val success: Boolean = false,
    val invitations: List<TeamInvitationRecordItem> = emptyList()
)
