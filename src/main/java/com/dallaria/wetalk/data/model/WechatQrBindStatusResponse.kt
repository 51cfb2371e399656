/*
 * Reply to a WeChat QR binding status check, carrying a success flag, message and status.
 */
package com.dallaria.wetalk.data.model

data class WechatQrBindStatusResponse(
    val success: Boolean = false,
    val message: String = "",
    val status: String = ""
)
