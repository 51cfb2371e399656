/*
 * A recording's transcript: its segments, each a speaker's words between two times in seconds,
 * and the summary written from it.
 */
package com.dallaria.wetalk.data.model

data class TranscriptionInfo(
    val segments: List<TranscriptionSegment> = emptyList(),
    val summary: String? = null,
)

data class TranscriptionSegment(
    val speaker: String = "",
    val start: Double = 0.0,
    val end: Double = 0.0,
    val text: String = "",
)
