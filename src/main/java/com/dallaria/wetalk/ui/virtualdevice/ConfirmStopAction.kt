/*
 * Confirms stopping the recording before a device switch. It clears the confirmation, stops and
 * uploads, stores confirmNo in pendingSwitchNo and hides the picker.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.runtime.MutableState

internal class ConfirmStopAction(
    private val viewModel: VirtualDeviceRecordViewModel,
    private val confirmNo: String,
    private val confirmStopNo: MutableState<String?>,
    private val pendingSwitchNo: MutableState<String?>,
    private val showPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmStopNo.value = null
        viewModel.stopAndUpload()
        pendingSwitchNo.value = confirmNo
        showPicker.value = false
    }
}
