/*
 * Request body for creating an order: a package id, an order type and a team id, with snake_case
 * JSON keys mapped by Gson.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class CreateOrderV2Request(
    @SerializedName("package_id") val packageId: Int,
    @SerializedName("order_type") val orderType: String = "personal",
    @SerializedName("team_id") val teamId: Int = 0
)
