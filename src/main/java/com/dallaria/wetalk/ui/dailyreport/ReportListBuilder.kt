/*
 * Fills a lazy list from the daily-reports UI state: a spinner while loading, an error message if
 * one exists, then one card per report. Expansion and selection live in the MutableState holders
 * passed in, so the per-card actions write back to state the screen also reads.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ReportListBuilder(
    private val state: State<DailyReportsUiState>,
    private val expandedCards: MutableState<Set<Int>>,
    private val selectedReportId: MutableState<Int?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) = with(lazyColumn) {
        // The loading and error rows are checked separately, so both can appear above the report
        // cards at once.
        if (state.value.isLoading) {
            item { CircularProgressIndicator(Modifier.padding(32.dp)) }
        }

        state.value.error?.let { error ->
            item {
                Text(
                    text = error,
                    color = Color(0xFFE53935),
                    modifier = Modifier.padding(16.dp),
                )
            }
        }

        items(state.value.reports) { report ->
            val isExpanded = report.id in expandedCards.value
            // Keyed on the report, so both actions are rebuilt only when that item's report
            // changes.
            val onToggle = remember(report) { ToggleExpandedCard(report, expandedCards) }
            val onSelect = remember(report) { ReportSelectAction(report, selectedReportId) }
            DailyReportCard(report, isExpanded, onToggle, onSelect)
        }
    }
}
