/*
 * Holds the server's reply to a voiceprint extraction, with snake_case JSON keys mapped onto
 * camelCase properties by Gson.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key absent from the JSON keeps its default value; for
 * example, a missing can_enable leaves canEnable true.
 */
data class ExtractVoiceprintResponse(
    val success: Boolean = false,
    val message: String = "",
    @SerializedName("preview_url") val previewUrl: String? = null,
    @SerializedName("role_id") val roleId: Int? = null,
    @SerializedName("can_enable") val canEnable: Boolean = true
)
