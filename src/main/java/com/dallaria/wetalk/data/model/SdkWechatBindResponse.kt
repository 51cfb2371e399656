/*
 * Bind result that wraps an optional WechatInfo payload, which defaults to null.
 */
package com.dallaria.wetalk.data.model

data class SdkWechatBindResponse(
    val success: Boolean = false,
    val message: String = "",
    val data: WechatInfo? = null
)
