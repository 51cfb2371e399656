package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * 违规检测结果。
 */
data class ViolationResult(
    @SerializedName("event_id") val eventId: String = "",
    @SerializedName("has_violation") val hasViolation: Boolean = false,
    val categories: List<String> = emptyList(),
    val keywords: List<ViolationKeyword> = emptyList(),
    @SerializedName("checked_at") val checkedAt: String = ""
)
