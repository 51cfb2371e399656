/*
 * Click handler for the record button, acting on the recording state captured when it was built.
 * From standby it starts recording if microphone permission is held, and otherwise requests
 * RECORD_AUDIO. While recording or paused it stops and uploads, and any other state is ignored.
 * The file also holds startRecording and stopAndUpload, the two calls it makes.
 */
package com.dallaria.wetalk.ui.virtualdevice

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

internal class RecordToggleAction(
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

/**
 * Starts the recording service for deviceNo. On API 33+ the ongoing 录音中 notification needs
 * POST_NOTIFICATIONS, so it is asked for when missing; recording starts either way, since the
 * service only skips its notification updates without it.
 */
internal fun startRecording(
    viewModel: VirtualDeviceRecordViewModel,
    deviceNo: String,
    context: Context,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    viewModel.start(deviceNo)
}

/** Asks the service to stop; the remaining slices upload before it ends. */
internal fun stopAndUpload(viewModel: VirtualDeviceRecordViewModel) {
    viewModel.stopAndUpload()
}
