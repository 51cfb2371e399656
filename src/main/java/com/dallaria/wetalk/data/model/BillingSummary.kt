/*
 * Holds billing totals across records, and SerializedName maps the snake_case JSON keys to
 * properties.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to zero, so a total absent from the JSON reads as zero.
 */
data class BillingSummary(
    val total: Int = 0,
    @SerializedName("total_seconds") val totalSeconds: Double = 0.0,
    @SerializedName("total_hours") val totalHours: Double = 0.0,
    @SerializedName("total_voiceprint_seconds") val totalVoiceprintSeconds: Double = 0.0,
    @SerializedName("total_chars") val totalChars: Int = 0,
    @SerializedName("unit_price") val unitPrice: Double = 0.0,
    @SerializedName("total_amount") val totalAmount: Double = 0.0
)
