/*
 * Click handler for the record button, acting on the recording state captured when it was built.
 * From standby it starts recording if microphone permission is held, and otherwise requests
 * RECORD_AUDIO. While recording or paused it stops and uploads, and any other state is ignored.
 */
package com.dallaria.wetalk.ui.virtualdevice

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

private class RecordToggleAction(
    private val recState: RecordState,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val hasPermission: MutableState<Boolean>,
    private val viewModel: VirtualDeviceRecordViewModel,
    private val deviceNo: String,
    private val context: Context,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) : () -> Unit {
    override fun invoke() {
        when (recState) {
            RecordState.STANDBY -> {
                // hasPermission is read at tap time, unlike recState.
                if (hasPermission.value) {
                    startRecording(viewModel, deviceNo, context, notificationPermissionLauncher)
                } else {
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }

            RecordState.RECORDING, RecordState.PAUSED -> stopAndUpload(viewModel)
            else -> Unit
        }
    }
}
