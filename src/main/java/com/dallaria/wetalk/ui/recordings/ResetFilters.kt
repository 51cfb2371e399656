/*
 * Callback that clears the form's filter states to empty strings and intent value 0, then asks the
 * view model to reset its filters.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ResetFilters(
    private val viewModel: RecordingsViewModel,
    private val deviceNoDelegate: MutableState<String>,
    private val keywordDelegate: MutableState<String>,
    private val startTimeDelegate: MutableState<String>,
    private val stopTimeDelegate: MutableState<String>,
    private val voiceprintDelegate: MutableState<String>,
    private val intentCustomerDelegate: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        setDeviceNo(deviceNoDelegate, ""); setKeyword(keywordDelegate, ""); setStartTime(startTimeDelegate, "")
        setStopTime(stopTimeDelegate, ""); setVoiceprint(voiceprintDelegate, ""); setIntentCustomer(intentCustomerDelegate, 0)
        viewModel.resetFilters()
    }
}
