/*
 * Wraps join applications with a success flag, both defaulting to false or empty.
 */
package com.dallaria.wetalk.data.model

data class TeamApplicationsResponse(
    val success: Boolean = false,
    val applications: List<TeamApplicationItem> = emptyList()
)
