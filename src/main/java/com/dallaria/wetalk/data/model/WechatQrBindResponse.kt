/*
 * Reply to a WeChat QR binding request, carrying a success flag, message and state.
 */
package com.dallaria.wetalk.data.model

data class WechatQrBindResponse(
    val success: Boolean = false,
    val message: String = "",
    val state: String = ""
)
