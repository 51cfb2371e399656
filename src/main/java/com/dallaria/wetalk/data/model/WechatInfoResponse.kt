/*
 * Wraps a WeChat info reply, where data stays null when the body omits it.
 */
package com.dallaria.wetalk.data.model

data class WechatInfoResponse(
    val success: Boolean = false,
    val message: String = "",
    val data: WechatInfo? = null
)
