/*
 * Holds one page of recordings with paging counts and optional stats.
 */
package com.dallaria.wetalk.data.model

data class RecordingListResponse(
    val items: List<RecordingItem>,
    val total: Int,
    val pages: Int,
    val page: Int,
    val stats: RecordingStats? = null
)
