package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/** 平台统计 */
data class UsageStats(
    @SerializedName("total_recording_count") val recordingCount: Int = 0,
    @SerializedName("total_recording_seconds") val recordingSeconds: Int = 0,
    @SerializedName("total_file_size") val fileSize: Long = 0L,
    @SerializedName("total_transcription_count") val transcriptionCount: Int = 0,
    @SerializedName("total_transcription_seconds") val transcriptionSeconds: Double = 0.0,
    @SerializedName("total_transcription_chars") val transcriptionChars: Int = 0,
    @SerializedName("total_voiceprint_count") val voiceprintCount: Int = 0,
    @SerializedName("total_voiceprint_seconds") val voiceprintSeconds: Double = 0.0
)
