/*
 * Describes one stored GPS fix for a device, read from JSON keys such as gps_city and
 * receive_time.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Latitude, longitude and receiveTime are kept as strings, so callers must parse them before
 * numeric or date use.
 */
data class GpsHistoryItem(
    val id: Int = 0,
    @SerializedName("device_no") val deviceNo: String = "",
    val latitude: String = "",
    val longitude: String = "",
    @SerializedName("gps_city") val gpsCity: String = "",
    @SerializedName("gps_address") val gpsAddress: String = "",
    @SerializedName("receive_time") val receiveTime: String = ""
)
