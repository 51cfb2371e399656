/*
 * Holds one immutable snapshot of the daily-report screen: loaded reports, selected detail,
 * generation progress with its logs, a date check result, an error message and the date filter
 * range.
 */
package com.dallaria.wetalk.ui.dailyreport

import com.dallaria.wetalk.data.model.DailyReportDetail
import com.dallaria.wetalk.data.model.DailyReportItem

/**
 * Every field has a default, so the no-argument constructor gives an idle, empty state; as a data
 * class, a new state is made with copy, changing only the needed fields.
 */
data class DailyReportsUiState(
    val isLoading: Boolean = false,
    val reports: List<DailyReportItem> = emptyList(),
    val detail: DailyReportDetail? = null,
    val isLoadingDetail: Boolean = false,
    val isGenerating: Boolean = false,
    val generateLogs: List<String> = emptyList(),
    val generatedReportId: Int? = null,
    val error: String? = null,
    val isCheckingDate: Boolean = false,
    val checkResult: DateCheckResult? = null,
    val dateFilterStart: String = "",
    val dateFilterEnd: String = "",
)
