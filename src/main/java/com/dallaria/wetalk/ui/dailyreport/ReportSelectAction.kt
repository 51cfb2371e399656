/*
 * Click handler that marks one report as selected by writing its id into the shared selection
 * state, replacing any earlier selection.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.MutableState
import com.dallaria.wetalk.data.model.DailyReportItem

internal class ReportSelectAction(
    private val report: DailyReportItem,
    private val selectedReportId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        selectedReportId.value = report.id
    }
}
