/*
 * Carries a message text together with a success flag.
 */
package com.dallaria.wetalk.ui.team

/**
 * Omitting success yields false, so messages count as unsuccessful unless flagged.
 */
data class TeamMessage(
    val text: String,
    val success: Boolean = false
)
