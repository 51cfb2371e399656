package com.dallaria.wetalk.data.model

/** 防重复校验响应 */
data class CheckDuplicateResponse(
    val exists: Boolean = false,
    val order: OrderItem? = null
)
