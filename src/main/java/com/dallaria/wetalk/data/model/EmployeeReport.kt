/*
 * Summarises one employee's report: id, name, summary text and recording count, mapped from
 * snake_case JSON keys.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class EmployeeReport(
    @SerializedName("emp_id") val empId: Int = 0,
    val name: String = "",
    val summary: String = "",
    @SerializedName("recording_count") val recordingCount: Int = 0
)
