/*
 * A device record; Gson maps snake_case keys, and the virtual flag is an Int defaulting to 0.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class MyDevice(
    val id: Int = 0,
    @SerializedName("device_no") val deviceNo: String = "",
    @SerializedName("is_virtual") val isVirtual: Int = 0,
)
