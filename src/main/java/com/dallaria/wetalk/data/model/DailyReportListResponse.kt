/*
 * Carries a list of daily report items and a total count, defaulting to empty and zero.
 */
package com.dallaria.wetalk.data.model

data class DailyReportListResponse(
    val items: List<DailyReportItem> = emptyList(),
    val total: Int = 0
)
