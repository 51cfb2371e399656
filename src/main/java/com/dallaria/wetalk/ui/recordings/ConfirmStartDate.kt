/*
 * Confirm handler for the start date dialog that formats the picked date as a start-of-day
 * timestamp, stores it, and then closes the dialog.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@OptIn(ExperimentalMaterial3Api::class)
internal class ConfirmStartDate(
    private val datePickerState: DatePickerState,
    private val startTimeDelegate: MutableState<String>,
    private val showStartDatePickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With nothing selected the stored start time is left as is. The picker's millis are UTC
        // midnight, so the day is read in UTC.
        datePickerState.selectedDateMillis?.let { millis -> setStartTime(startTimeDelegate, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis)) + " 00:00:00") }
        // The dialog closes even when no date was selected.
        setShowStartDatePicker(showStartDatePickerDelegate, false)
    }
}
