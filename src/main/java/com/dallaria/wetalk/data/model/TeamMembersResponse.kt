/*
 * Wraps a success flag and the member list, defaulting to false and empty.
 */
package com.dallaria.wetalk.data.model

data class TeamMembersResponse(
    val success: Boolean = false,
    val members: List<TeamMemberItem> = emptyList()
)
