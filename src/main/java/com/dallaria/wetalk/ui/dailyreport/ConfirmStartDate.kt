/*
 * Confirm handler for the start-date picker: it turns the picked instant into an ISO local date in
 * UTC, the zone the picker counts its days in, closes the picker, and then sends both filter bounds
 * to the view model.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
internal class ConfirmStartDate(
    private val datePickerState: DatePickerState,
    private val viewModel: DailyReportsViewModel,
    private val filterStart: MutableState<String>,
    private val showStartPicker: MutableState<Boolean>,
    private val filterEnd: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // With no date picked, the old start value is kept, but the picker still closes and the
        // filter is sent again; in a UTC zone, 0 millis becomes 1970-01-01.
        datePickerState.selectedDateMillis?.let { millis ->
            filterStart.value = Instant.ofEpochMilli(millis)
                .atZone(ZoneOffset.UTC)
                .toLocalDate()
                .format(DateTimeFormatter.ISO_LOCAL_DATE)
        }
        showStartPicker.value = false
        viewModel.setDateFilter(filterStart.value, filterEnd.value)
    }
}
