/*
 * Holds one recording's details as read from JSON with Gson; each SerializedName maps a snake_case
 * key onto a camelCase property, and properties without one use their own name as the key.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only eventId and deviceNo lack defaults, so code that builds one directly must pass just those
 * two; the rest start empty, zero or false, source starts as "api", and transcription and
 * violationResult stay null.
 */
data class RecordingDetail(
    @SerializedName("event_id") val eventId: String,
    @SerializedName("device_no") val deviceNo: String,
    @SerializedName("order_no") val orderNo: String = "",
    @SerializedName("file_name") val fileName: String = "",
    @SerializedName("file_size") val fileSize: Int = 0,
    @SerializedName("start_time") val startTime: String = "",
    @SerializedName("stop_time") val stopTime: String = "",
    val seconds: Int = 0,
    @SerializedName("file_url") val fileUrl: String = "",
    @SerializedName("local_path") val localPath: String = "",
    val status: String = "",
    @SerializedName("auto_transcribe") val autoTranscribe: Boolean = false,
    @SerializedName("auto_summarize") val autoSummarize: Boolean = false,
    val source: String? = "api",
    @SerializedName("has_audio") val hasAudio: Boolean = false,
    @SerializedName("employee_name") val employeeName: String? = "",
    @SerializedName("store_enable_voiceprint") val storeEnableVoiceprint: Boolean = false,
    val transcription: TranscriptionInfo? = null,
    @SerializedName("has_violation") val hasViolation: Boolean = false,
    @SerializedName("violation_summary") val violationSummary: String = "",
    @SerializedName("violation_result") val violationResult: ViolationResult? = null,
)
