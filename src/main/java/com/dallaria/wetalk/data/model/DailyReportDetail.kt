/*
 * Carries a store's full daily report: its counts, per-employee reports, the store-level report
 * text and generation metadata, with snake_case JSON keys mapped by Gson.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so DailyReportDetail() gives empty strings, zeros and an empty
 * employee list.
 */
data class DailyReportDetail(
    val id: Int = 0,
    @SerializedName("report_date") val reportDate: String = "",
    @SerializedName("store_name") val storeName: String = "",
    @SerializedName("employee_count") val employeeCount: Int = 0,
    @SerializedName("recording_count") val recordingCount: Int = 0,
    @SerializedName("employee_reports") val employeeReports: List<EmployeeReport> = emptyList(),
    @SerializedName("store_report") val storeReport: String = "",
    @SerializedName("generation_count") val generationCount: Int = 0,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = ""
)
