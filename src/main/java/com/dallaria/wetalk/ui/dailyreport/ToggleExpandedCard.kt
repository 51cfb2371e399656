/*
 * Toggles whether one report card is expanded by adding its id to a shared set or removing it.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.runtime.MutableState
import com.dallaria.wetalk.data.model.DailyReportItem

internal class ToggleExpandedCard(
    private val report: DailyReportItem,
    private val expandedCards: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        // A new set is assigned on every call, so state readers see the change, and repeated calls
        // switch back and forth.
        expandedCards.value = if (expandedCards.value.contains(report.id)) expandedCards.value - report.id else expandedCards.value + report.id
    }
}
