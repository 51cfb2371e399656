/*
 * Confirms a start date picked in the date picker. It hides the picker, turns the selected epoch
 * milliseconds into a calendar date in Asia/Shanghai, stores that date as the start date and
 * reapplies the filter with the status and end date unchanged.
 */
package com.dallaria.wetalk.ui.packages

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneId

@OptIn(ExperimentalMaterial3Api::class)
internal class StartDateConfirmAction(
    private val startDatePickerState: DatePickerState,
    private val showStartDatePicker: MutableState<Boolean>,
    private val onFilterStartDateChange: (String) -> Unit,
    private val onFilterChange: (String, String, String) -> Unit,
    private val filterStatus: String,
    private val filterEndDate: String
) : Function0<Unit> {
    override fun invoke() {
        // Hidden before the null check, so confirming with no date selected still closes the
        // picker.
        showStartDatePicker.value = false
        val selectedDate = startDatePickerState.selectedDateMillis
        if (selectedDate != null) {
            // The zone decides the day. For example, 0 ms is 08:00 in Shanghai, which gives
            // "1970-01-01". 86,399,999 ms is still January 1 in UTC but 07:59 on January 2 in
            // Shanghai, which gives "1970-01-02".
            val date = Instant.ofEpochMilli(selectedDate)
                .atZone(ZoneId.of("Asia/Shanghai"))
                .toLocalDate()
            val startDate = date.toString()
            onFilterStartDateChange(startDate)
            // Only the start date changes here. filterStatus and filterEndDate are the values
            // captured when this action was created.
            onFilterChange(filterStatus, startDate, filterEndDate)
        }
    }
}
