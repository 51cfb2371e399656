/*
 * Holds one voiceprint record that Gson decodes from snake_case JSON keys into camelCase
 * properties.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so keys missing
 * from the JSON keep these defaults.
 */
data class VoiceprintItem(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("role_type") val roleType: String = "other",
    @SerializedName("user_id") val userId: Int? = null,
    @SerializedName("audio_filename") val audioFilename: String? = "",
    @SerializedName("duration_seconds") val durationSeconds: Double = 0.0,
    @SerializedName("is_active") val isActive: Int = 1,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("voiceprint_id") val voiceprintId: String? = "",
    @SerializedName("voiceprint_group_id") val voiceprintGroupId: String? = "",
    @SerializedName("created_by") val createdBy: Int? = null
)
