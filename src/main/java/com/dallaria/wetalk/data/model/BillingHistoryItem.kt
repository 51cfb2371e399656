/*
 * Describes one billing record decoded from JSON, and SerializedName maps the snake_case keys onto
 * camelCase properties.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a key missing from the JSON leaves an empty string or a zero.
 */
data class BillingHistoryItem(
    @SerializedName("event_id") val eventId: String = "",
    @SerializedName("device_no") val deviceNo: String = "",
    @SerializedName("store_name") val storeName: String = "",
    val seconds: Double = 0.0,
    val hours: Double = 0.0,
    @SerializedName("voiceprint_seconds") val voiceprintSeconds: Double = 0.0,
    @SerializedName("asr_provider") val asrProvider: String = "",
    @SerializedName("char_count") val charCount: Int = 0,
    val time: String = ""
)
