/*
 * Carries a payment-order reply decoded by Gson, mapping snake_case JSON keys onto Kotlin
 * properties.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class PayOrderResponse(
    val success: Boolean = false,
    val message: String = "",
    @SerializedName("client_type") val clientType: String = "",
    @SerializedName("code_url") val codeUrl: String = "",
    @SerializedName("prepay_id") val prepayId: String = "",
    val qrcode: String = "",
    @SerializedName("app_params") val appParams: AppPayParams? = null
)
