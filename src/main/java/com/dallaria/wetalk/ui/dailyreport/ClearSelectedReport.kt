/*
 * Deselects the current report by setting the shared selected report id to null.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class ClearSelectedReport(
    private val selectedReportId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        selectedReportId.value = null
    }
}
