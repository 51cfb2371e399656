/*
 * Result of an SMS code login, carrying a token, a display name and a role that stays null when
 * absent.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class SmsLoginResponse(
    val success: Boolean = false,
    val message: String = "",
    val token: String = "",
    @SerializedName("display_name") val displayName: String = "",
    val role: Int? = null,
)
