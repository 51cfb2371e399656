package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/** 用户信息 */
data class UserInfo(
    val id: Int = 0,
    val username: String = "",
    val role: Int = -1,
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("is_admin") val isAdmin: Any? = false,
    @SerializedName("store_name") val storeName: String? = "",
    val avatar: String? = ""
)
