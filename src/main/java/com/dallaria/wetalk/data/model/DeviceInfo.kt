/*
 * Describes one device as Gson maps it from snake_case JSON keys: its number, assigned user and
 * team, live status readings and last known GPS position.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Status, battery and signal default to -1 rather than 0 when their key is absent, GPS values stay
 * raw strings, and employeeName alone is nullable.
 */
data class DeviceInfo(
    val id: Int = 0,
    @SerializedName("device_no") val deviceNo: String = "",
    @SerializedName("is_virtual") val isVirtual: Int = 0,
    @SerializedName("color") val color: String = "",
    @SerializedName("employee_name") val employeeName: String? = "",
    @SerializedName("user_id") val userId: Int = 0,
    @SerializedName("user_name") val userName: String = "",
    @SerializedName("team_id") val teamId: Int = 0,
    @SerializedName("team_name") val teamName: String = "",
    @SerializedName("iot_online_status") val onlineStatus: Int = -1,
    @SerializedName("iot_record_status") val recordStatus: Int = -1,
    @SerializedName("iot_gps_status") val gpsStatus: Int = -1,
    @SerializedName("iot_battery") val battery: Int = -1,
    @SerializedName("iot_signal") val signal: Int = -1,
    @SerializedName("gps_latitude") val gpsLatitude: String = "",
    @SerializedName("gps_longitude") val gpsLongitude: String = "",
    @SerializedName("gps_address") val gpsAddress: String = "",
    @SerializedName("gps_updated_at") val gpsUpdatedAt: String = ""
)
