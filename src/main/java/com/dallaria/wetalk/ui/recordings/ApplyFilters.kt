/*
 * Callback that reads the current filter form states at click time and passes them to the view
 * model in a single updateFilter call.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ApplyFilters(
    private val viewModel: RecordingsViewModel,
    private val deviceNoDelegate: MutableState<String>,
    private val keywordDelegate: MutableState<String>,
    private val startTimeDelegate: MutableState<String>,
    private val stopTimeDelegate: MutableState<String>,
    private val voiceprintDelegate: MutableState<String>,
    private val intentCustomerDelegate: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Values are read when invoked, not when constructed, so later edits are applied.
        viewModel.updateFilter(
            deviceNo = getDeviceNo(deviceNoDelegate), keyword = getKeyword(keywordDelegate),
            startTime = getStartTime(startTimeDelegate), stopTime = getStopTime(stopTimeDelegate),
            voiceprint = getVoiceprint(voiceprintDelegate), intentCustomer = getIntentCustomer(intentCustomerDelegate),
        )
    }
}
