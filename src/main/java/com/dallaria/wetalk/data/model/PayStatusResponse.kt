/*
 * Payment-status reply decoded by Gson; absent keys keep empty strings and false.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class PayStatusResponse(
    val success: Boolean = false,
    val status: String = "",
    @SerializedName("paid_at") val paidAt: String = ""
)
