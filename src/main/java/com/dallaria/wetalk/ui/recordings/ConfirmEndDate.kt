/*
 * Confirm handler for the end date dialog, the counterpart of ConfirmStartDate: it formats the
 * picked date as an end-of-day timestamp, stores it, and then closes the dialog.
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
internal class ConfirmEndDate(
    private val datePickerState: DatePickerState,
    private val stopTimeDelegate: MutableState<String>,
    private val showEndDatePickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The end of the picked day, so recordings made that day stay inside the range; the
        // picker's millis are UTC midnight, so the day is read in UTC.
        datePickerState.selectedDateMillis?.let { millis -> setStopTime(stopTimeDelegate, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis)) + " 23:59:59") }
        setShowEndDatePicker(showEndDatePickerDelegate, false)
    }
}
