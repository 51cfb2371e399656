/*
 * Avatar upload reply; avatarUrl stays null when the JSON has no avatar_url key.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class AvatarUploadResponse(
    val success: Boolean = false,
    val message: String = "",
    @SerializedName("avatar_url")
    val avatarUrl: String? = null
)
