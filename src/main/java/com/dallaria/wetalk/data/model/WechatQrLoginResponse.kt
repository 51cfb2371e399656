/*
 * Reply to a WeChat QR login request, carrying a success flag, message and state.
 */
package com.dallaria.wetalk.data.model

data class WechatQrLoginResponse(
    val success: Boolean = false,
    val message: String = "",
    val state: String = ""
)
