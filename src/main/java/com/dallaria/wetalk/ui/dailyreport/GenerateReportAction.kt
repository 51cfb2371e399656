/*
 * Starts report generation for the chosen date, setting step to 1 before the view model call so
 * the dialog already shows the generating step.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class GenerateReportAction(
    private val viewModel: DailyReportsViewModel,
    private val step: MutableState<Int>,
    private val selectedDate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        step.value = 1
        viewModel.generateReport(selectedDate.value)
    }
}
