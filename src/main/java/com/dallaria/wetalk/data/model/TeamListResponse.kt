/*
 * Wraps a success flag and the team list, defaulting to false and empty.
 */
package com.dallaria.wetalk.data.model

data class TeamListResponse(
    val success: Boolean = false,
    val teams: List<TeamItem> = emptyList()
)
