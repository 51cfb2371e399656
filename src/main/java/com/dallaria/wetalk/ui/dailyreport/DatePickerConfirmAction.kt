/*
 * Confirms the end-date picker by storing the chosen day as the filter end, closing the picker and
 * sending both date bounds to the view model.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
internal class DatePickerConfirmAction(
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
            // The epoch millis become a calendar day in the device's time zone, formatted as ISO
            // year-month-day text.
            filterEnd.value = Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalDate().format(
                DateTimeFormatter.ISO_LOCAL_DATE)
        }
        showEndPicker.value = false
        viewModel.setDateFilter(filterStart.value, filterEnd.value)
    }
}
