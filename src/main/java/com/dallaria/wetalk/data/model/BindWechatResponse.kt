/*
 * Holds the result of a WeChat binding request; token, display name and role are null when the
 * JSON omits them.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class BindWechatResponse(
    val success: Boolean = false,
    val message: String = "",
    val token: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val role: Int? = null
)
