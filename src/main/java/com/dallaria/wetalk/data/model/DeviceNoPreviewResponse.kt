/*
 * Holds a device-number preview reply: a success flag, the device number and a preview token,
 * defaulting to false and empty.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class DeviceNoPreviewResponse(
    val success: Boolean = false,
    @SerializedName("device_no") val deviceNo: String = "",
    @SerializedName("preview_token") val previewToken: String = ""
)
