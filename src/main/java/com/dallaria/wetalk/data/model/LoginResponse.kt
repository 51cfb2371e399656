package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * 登录返回的用户信息
 */
data class LoginResponse(
    val success: Boolean,
    val token: String? = null,
    val message: String? = null,
    val role: Int? = null,
    /** 登录用户显示名称（昵称） */
    @SerializedName("display_name") val displayName: String? = null
)
