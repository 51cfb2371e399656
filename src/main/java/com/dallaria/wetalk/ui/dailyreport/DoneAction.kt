/*
 * Passes the generated report id to the completion callback, reading it at click time rather than
 * at construction.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.State

internal class DoneAction(
    private val onDone: (Int) -> Unit,
    private val state: State<DailyReportsUiState>,
) : () -> Unit {
    override fun invoke() {
        state.value.generatedReportId?.let(onDone)
    }
}
