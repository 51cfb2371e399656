package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Daily report history item.
 */
data class DailyReportItem(
    val id: Int = 0,
    @SerializedName("report_date") val reportDate: String = "",
    @SerializedName("store_name") val storeName: String = "",
    @SerializedName("employee_count") val employeeCount: Int = 0,
    @SerializedName("recording_count") val recordingCount: Int = 0,
    @SerializedName("store_report") val storeReport: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = ""
)
