package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Check report existence response.
 */
data class DailyReportCheckResponse(
    val exists: Boolean = false,
    @SerializedName("has_recordings") val hasRecordings: Boolean = false,
    val report: DailyReportCheckInfo? = null
)
