/*
 * Holds one report's id, date, timestamps and generation count, read by Gson from snake_case keys.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * generationCount defaults to 1 here, unlike the default of 0 in DailyReportDetail.
 */
data class DailyReportCheckInfo(
    val id: Int = 0,
    @SerializedName("report_date") val reportDate: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("generation_count") val generationCount: Int = 1
)
