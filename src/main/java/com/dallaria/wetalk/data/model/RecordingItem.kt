/*
 * Describes one recording as a JSON-bound record: Gson maps the snake_case key named in each
 * annotation onto its camelCase property, while seconds, status and source are matched by their
 * own names. Only eventId and deviceNo have no default value.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * source defaults to "api", and the nullable text fields employeeName, textPreview, summaryPreview
 * and intentCustomerName default to an empty string while their types still allow null.
 */
data class RecordingItem(
    @SerializedName("event_id") val eventId: String,
    @SerializedName("device_no") val deviceNo: String,
    @SerializedName("order_no") val orderNo: String = "",
    @SerializedName("file_name") val fileName: String = "",
    @SerializedName("file_size") val fileSize: Int = 0,
    @SerializedName("start_time") val startTime: String = "",
    @SerializedName("stop_time") val stopTime: String = "",
    val seconds: Int = 0,
    @SerializedName("file_url") val fileUrl: String = "",
    val status: String = "",
    val source: String = "api",
    @SerializedName("has_audio") val hasAudio: Boolean = false,
    @SerializedName("has_transcription") val hasTranscription: Boolean = false,
    @SerializedName("employee_name") val employeeName: String? = "",
    @SerializedName("text_preview") val textPreview: String? = "",
    @SerializedName("summary_preview") val summaryPreview: String? = "",
    // 意向客户
    @SerializedName("has_intent_customer") val hasIntentCustomer: Boolean = false,
    @SerializedName("intent_customer_name") val intentCustomerName: String? = "",
    // 违规
    @SerializedName("has_violation") val hasViolation: Boolean = false,
    @SerializedName("violation_summary") val violationSummary: String = ""
)
