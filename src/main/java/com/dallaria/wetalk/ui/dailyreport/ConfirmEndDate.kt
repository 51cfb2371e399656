/*
 * Confirms the end-date picker by storing the chosen day as the filter end, closing the picker and
 * sending both date bounds to the view model.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
internal class ConfirmEndDate(
    private val datePickerState: DatePickerState,
    private val viewModel: DailyReportsViewModel,
    private val filterEnd: MutableState<String>,
    private val showEndPicker: MutableState<Boolean>,
    private val filterStart: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // If no day is selected, the previous end value is kept and the filter is still reapplied
        // with it.
        datePickerState.selectedDateMillis?.let {
            // The picker's epoch millis are UTC midnight, so the calendar day is read in UTC and
            // formatted as ISO year-month-day text.
            filterEnd.value = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().format(
                DateTimeFormatter.ISO_LOCAL_DATE)
        }
        showEndPicker.value = false
        viewModel.setDateFilter(filterStart.value, filterEnd.value)
    }
}
