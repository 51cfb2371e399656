/*
 * Login result whose snake_case JSON keys map onto camelCase properties through SerializedName.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only role is nullable, so its default is null rather than a number.
 */
data class SdkLoginResponse(
    val success: Boolean = false,
    val message: String = "",
    val status: String = "",
    val token: String = "",
    @SerializedName("display_name") val displayName: String = "",
    val role: Int? = null,
    @SerializedName("bind_key") val bindKey: String = "",
    val nickname: String = "",
    @SerializedName("avatar_url") val avatarUrl: String = ""
)
