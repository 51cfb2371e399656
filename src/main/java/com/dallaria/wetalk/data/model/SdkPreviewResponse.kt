/*
 * Preview result that carries a preview key with a nickname and avatar URL.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class SdkPreviewResponse(
    val success: Boolean = false,
    val message: String = "",
    @SerializedName("preview_key") val previewKey: String = "",
    val nickname: String = "",
    @SerializedName("avatar_url") val avatarUrl: String = ""
)
