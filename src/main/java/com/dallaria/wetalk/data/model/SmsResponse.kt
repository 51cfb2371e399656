package com.dallaria.wetalk.data.model

/**
 * 短信验证码相关响应。
 */
data class SmsResponse(
    val success: Boolean = false,
    val message: String = "",
)
