/*
 * Holds recording totals under snake_case JSON keys, each defaulting to zero;
 * RecordingListResponse carries it as optional stats.
 */
package com.dallaria.wetalk.data.model

import com.google.gson.annotations.SerializedName

data class RecordingStats(
    @SerializedName("total_recordings") val totalRecordings: Int = 0,
    @SerializedName("total_transcriptions") val totalTranscriptions: Int = 0,
    @SerializedName("total_characters") val totalCharacters: Int = 0,
    @SerializedName("total_voiceprints") val totalVoiceprints: Int = 0
)
