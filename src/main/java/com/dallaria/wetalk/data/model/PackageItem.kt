/*
 * A package of hours with price and original price; status is an Int defaulting to 1.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class PackageItem(
    val id: Int = 0,
    val name: String = "",
    val hours: Int = 0,
    val price: Double = 0.0,
    @SerializedName("original_price") val originalPrice: Double = 0.0,
    val status: Int = 1,
)
