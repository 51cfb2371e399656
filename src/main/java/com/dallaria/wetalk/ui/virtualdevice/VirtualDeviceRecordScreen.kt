/*
 * The record page of a virtual device (the phone recording as a device): a dark device card with
 * the device number and its owner line, the elapsed time and upload progress of the recording
 * service, and one round button that starts recording or stops and uploads. Tapping the card
 * retries a failed load or opens the device picker; picking another device while recording asks
 * to stop first and switches once the upload has finished.
 */
package com.dallaria.wetalk.ui.virtualdevice

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * onSwitchDevice gets the number of the device to open; the workspace is already switched to that
 * device's space when it is called.
 */
@Composable
fun VirtualDeviceRecordScreen(
    deviceNo: String,
    onBack: () -> Unit,
    onHomeClick: (() -> Unit)?,
    onManageDevices: () -> Unit,
    onSwitchDevice: (String) -> Unit,
    viewModel: VirtualDeviceRecordViewModel = hiltViewModel(),
) {
    // The context is used for the microphone check and handed to startRecording.
    val context = LocalContext.current
    val recordState by viewModel.recordState.collectAsState()
    // Kept as a State object rather than a delegate, so DeviceContextTapAction and switchTo read
    // the current value when they run instead of a value captured at composition.
    val contextState = viewModel.contextState.collectAsState()
    val showPicker = remember(calculation = ShowPickerStateFactory)
    val confirmStopNo = remember { mutableStateOf<String?>(null) }
    // pendingSwitchNo holds a device chosen with "停止并切换". It waits here until the service reaches
    // STANDBY or DONE.
    val pendingSwitchNo = remember { mutableStateOf<String?>(null) }
    // Checked once, on first composition. After that, only the launcher result below changes it.
    val hasPermission = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // This launcher is passed to startRecording on both paths: a direct start and a start after
    // the microphone grant. Its result goes to NotificationPermissionLauncherCallback.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        NotificationPermissionLauncherCallback,
    )
    // A denial only stores false; a later tap on the round button goes through RecordToggleAction
    // again.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission.value = granted
        // The tap that asked for the microphone starts the recording once it is granted.
        if (granted) startRecording(viewModel, deviceNo, context, notificationPermissionLauncher)
    }

    // Keyed on deviceNo, so opening another device reloads the card's owner line and the picker's
    // list.
    LaunchedEffect(deviceNo) { viewModel.loadDeviceContext(deviceNo) }

    // Opens the device chosen in the stop-first confirmation once the service has uploaded the
    // last slice (DONE) or gone back to STANDBY.
    val switchTo = { no: String ->
        contextState.value.myDevices.firstOrNull { it.deviceNo == no }?.let { viewModel.switchWorkspaceFor(it) }
        onSwitchDevice(no)
    }
    // The effect re-runs when a switch is requested and on every state change. While the state is
    // RECORDING or UPLOADING it returns and waits for the next change. Example: the stop is
    // confirmed, the state moves through UPLOADING, and when it reaches DONE the switch happens.
    LaunchedEffect(pendingSwitchNo.value, recordState.state) {
        val no = pendingSwitchNo.value ?: return@LaunchedEffect
        if (recordState.state == RecordState.STANDBY || recordState.state == RecordState.DONE) {
            // Cleared before switching, so a later state change cannot start the same switch
            // again.
            pendingSwitchNo.value = null
            switchTo(no)
        }
    }
    // Picking the open device just closes the picker. Only RECORDING asks to stop first; PAUSED,
    // STANDBY, UPLOADING and DONE all close the picker and switch at once.
    val onPick = { no: String ->
        when {
            no == deviceNo -> showPicker.value = false
            recordState.state == RecordState.RECORDING -> confirmStopNo.value = no
            else -> {
                showPicker.value = false
                switchTo(no)
            }
        }
    }

    // Only this device's session is shown; a session of another device reads as standby here.
    val ownSession = recordState.deviceNo == deviceNo
    // Example: the service is recording device "A" while this page shows "B". The phase reads
    // STANDBY, the timer shows 00 time, and the slice line is hidden.
    val phase = if (ownSession) recordState.state else RecordState.STANDBY

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF1C1C1E), Color(0xFF0B0B0D)))),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            VirtualDeviceBackButton(onBack)
            Text(
                text = "设备录音",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            VirtualDeviceHomeButton(onHomeClick)
        }

        // The tap action gets the State holders themselves, so it can read the current load error
        // and open the picker through showPicker.
        DeviceRecordCard(
            deviceNo = deviceNo,
            contextState = contextState.value,
            onClick = DeviceContextTapAction(viewModel, deviceNo, contextState, showPicker),
        )

        Spacer(Modifier.height(40.dp))
        // Another device's session shows zero elapsed time here.
        Text(
            text = formatDuration(if (ownSession) recordState.elapsedSec else 0),
            color = Color.White,
            fontSize = 44.sp,
            fontFamily = FontFamily.Monospace,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = when (phase) {
                RecordState.STANDBY -> "待机 · 点击下方按钮开始录音"
                RecordState.RECORDING -> "录音中 · 每 20 分钟自动上传一片"
                RecordState.PAUSED -> "已暂停"
                RecordState.UPLOADING -> "正在上传录音…"
                RecordState.DONE -> "上传完成"
            },
            color = Color.White.copy(alpha = 0.75f),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Shown only for this device's session, during an upload or once at least one slice has
        // gone up.
        if (ownSession && (recordState.uploading || recordState.uploadedSlices > 0)) {
            Text(
                text = if (recordState.uploading) "正在上传切片 ${recordState.uploadingSlice}"
                else "已上传 ${recordState.uploadedSlices} 片",
                color = Color.White.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Unlike the timer and the slice line, the message is shown whichever device the session
        // belongs to.
        recordState.message?.let {
            Text(it, color = Color(0xFFFF6B6B), style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(8.dp))
        }

        Spacer(Modifier.weight(1f))
        // PAUSED counts as recording, so the button stays red and reads 停止录音 while paused.
        val recording = phase == RecordState.RECORDING || phase == RecordState.PAUSED
        // Tappable only in STANDBY, RECORDING or PAUSED, so it does nothing during UPLOADING or
        // DONE. RecordToggleAction gets the phase, both launchers and the permission state.
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(if (recording) Color(0xFFDC2626) else Color(0xFF3A3A3E))
                .clickable(
                    enabled = phase == RecordState.STANDBY || recording,
                    onClick = RecordToggleAction(
                        phase, permissionLauncher, hasPermission, viewModel, deviceNo, context,
                        notificationPermissionLauncher,
                    ),
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = if (recording) "停止录音" else "开始录音",
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(48.dp))
    }

    // The picker lists contextState's myDevices and marks this page's device as current. onManage
    // is passed through unchanged.
    if (showPicker.value) {
        DevicePickerDialog(
            devices = contextState.value.myDevices,
            currentDeviceNo = deviceNo,
            onPick = onPick,
            onDismiss = { showPicker.value = false },
            onManage = onManageDevices,
        )
    }
    // The confirm button hands the chosen device, both holders and the picker flag to
    // ConfirmStopAction. The switch itself waits for the effect above to see STANDBY or DONE.
    confirmStopNo.value?.let { no ->
        AlertDialog(
            onDismissRequest = ClearConfirmStopNo(confirmStopNo),
            title = { Text("正在录音") },
            text = { Text("切换到设备 $no 前需要先停止录音并上传，确定停止吗？") },
            confirmButton = {
                TextButton(onClick = ConfirmStopAction(viewModel, no, confirmStopNo, pendingSwitchNo, showPicker)) {
                    Text("停止并切换")
                }
            },
            dismissButton = { TextButton(onClick = ClearConfirmStopNo(confirmStopNo)) { Text("取消") } },
        )
    }
}

/** The device card: number, owner line and a hint; corner screws and the backdrop make it a device face. */
@Composable
private fun DeviceRecordCard(
    deviceNo: String,
    contextState: VirtualDeviceContextState,
    onClick: () -> Unit,
) {
    // The whole card is one click target. The backdrop is drawn behind the content after the
    // rounded clip, so it stays inside the corners.
    Box(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 12.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFF2A2A2E))
            .drawBehind(DeviceRecordCardBackdrop)
            .clickable(onClick = onClick),
    ) {
        // The screws come before the Column in the Box, so the text draws over them.
        Screw(Alignment.TopStart)
        Screw(Alignment.TopEnd)
        Screw(Alignment.BottomStart)
        Screw(Alignment.BottomEnd)
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("虚拟设备", color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.labelMedium)
            Text(deviceNo, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(
                text = when {
                    // An error takes precedence over loading. Only when neither applies does
                    // ownerText show.
                    contextState.error != null -> "${contextState.error}，点击重试"
                    contextState.loading -> "加载中…"
                    else -> contextState.ownerText
                },
                color = Color.White.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The 点击切换设备 hint is hidden while there is an error.
            if (contextState.error == null) {
                Text("点击切换设备", color = Color.White.copy(alpha = 0.45f), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
private fun BoxScope.Screw(alignment: Alignment) {
    // The 8dp padding comes before the 8dp size, so each screw sits 8dp in from its corner.
    // ScrewDrawer paints over the grey disc.
    Canvas(
        modifier = Modifier
            .align(alignment)
            .padding(8.dp)
            .size(8.dp)
            .clip(CircleShape)
            .background(Color(0xFF56565C)),
        onDraw = ScrewDrawer,
    )
}
