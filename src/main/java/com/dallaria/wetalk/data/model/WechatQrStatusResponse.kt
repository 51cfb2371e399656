/*
 * Reply to a WeChat QR login status check, carrying a success flag, message and status.
 */
package com.dallaria.wetalk.data.model

data class WechatQrStatusResponse(
    val success: Boolean = false,
    val message: String = "",
    val status: String = ""
)
