/*
 * Removes the date filter by emptying both local bounds, then sending empty strings for start and
 * end to the view model.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class ClearDateFilter(
    private val viewModel: DailyReportsViewModel,
    private val filterStart: MutableState<String>,
    private val filterEnd: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        filterStart.value = ""
        filterEnd.value = ""
        viewModel.setDateFilter("", "")
    }
}
