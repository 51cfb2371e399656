/*
 * One page of orders with total count, page count and current page.
 */
package com.dallaria.wetalk.data.model

data class OrderListResponse(
    val items: List<OrderItem> = emptyList(),
    val total: Int = 0,
    val pages: Int = 1,
    val page: Int = 1,
)
