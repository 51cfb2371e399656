/*
 * Shows one employee report card for each lazy list row, taking the report at that row's index.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dallaria.wetalk.data.model.EmployeeReport

internal class DailyReportItemContent(
    private val items: List<EmployeeReport>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within the items list captured at construction, or this lookup
        // throws.
        val report = items[index]
        EmployeeReportCard(report)
    }
}
