/*
 * An order with its package name, hours, paid and original amounts, parsed by Gson from snake_case
 * keys.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Paid and created times stay as raw strings, and status starts as pending.
 */
data class OrderItem(
    val id: Int = 0,
    @SerializedName("order_no") val orderNo: String = "",
    @SerializedName("package_name") val packageName: String = "",
    val hours: Int = 0,
    val amount: Double = 0.0,
    @SerializedName("original_amount") val originalAmount: Double = 0.0,
    val status: String = "pending",
    @SerializedName("paid_at") val paidAt: String = "",
    @SerializedName("created_at") val createdAt: String = "",
)
