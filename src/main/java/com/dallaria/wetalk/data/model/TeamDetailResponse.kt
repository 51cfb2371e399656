/*
 * Returns one team's details and the caller's role; team stays null when absent.
 */
package com.dallaria.wetalk.data.model

data class TeamDetailResponse(
    val success: Boolean = false,
    val team: TeamItem? = null,
    val role: String = ""
)
