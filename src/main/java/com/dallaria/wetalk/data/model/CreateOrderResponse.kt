package com.dallaria.wetalk.data.model

/** 创建订单响应 */
data class CreateOrderResponse(
    val success: Boolean = false,
    val message: String = "",
    val order: OrderItem? = null
)
