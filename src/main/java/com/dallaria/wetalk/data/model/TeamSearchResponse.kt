/*
 * Carries at most one team, null unless the response includes one, plus a message.
 */
package com.dallaria.wetalk.data.model

data class TeamSearchResponse(
    val success: Boolean = false,
    val team: TeamItem? = null,
    val message: String = ""
)
