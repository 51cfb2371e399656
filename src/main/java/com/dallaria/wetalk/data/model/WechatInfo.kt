/*
 * Holds WeChat account identifiers and profile fields, each defaulting to an empty string.
 */
package com.dallaria.wetalk.data.model

data class WechatInfo(
    val openid: String = "",
    val unionid: String = "",
    val nickname: String = "",
    val avatar: String = ""
)
