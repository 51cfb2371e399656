/*
 * Renders the device-management screen from the view model's state flow and sends every user
 * action back to that view model. Loading starts once when the screen enters composition, and each
 * recomposition redraws the toast, scope chips, two-column device grid, add button and dialogs
 * from the latest state. File upload is the one flow held in local state: a card sets the target
 * device number, the system picker returns a URI, and the URI becomes a multipart part. That part
 * waits in a confirmation dialog, and the view model is called only after the user confirms.
 */
package com.dallaria.wetalk.ui.devices

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.ui.components.EmptyState
import com.dallaria.wetalk.ui.components.LoadingScreen
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.LightCardBackground
import com.dallaria.wetalk.ui.theme.Success
import com.dallaria.wetalk.ui.theme.ThemeColor
import kotlinx.coroutines.delay
import okhttp3.MultipartBody

@Composable
fun DevicesScreen(
    onDeviceMap: (String) -> Unit,
    showTopBar: Boolean = true,
    onBack: (() -> Unit)? = null,
    viewModel: DevicesViewModel = hiltViewModel()
) {
    // Each new state the view model emits triggers recomposition, so every branch below reads a
    // consistent snapshot.
    val state by viewModel.devicesState.collectAsState()
    val context = LocalContext.current

    // File picker for upload
    var uploadDeviceNo by remember { mutableStateOf<String?>(null) }
    // Holds the built part together with its device number between the picker returning and the
    // user confirming. A non-null value is what shows the confirmation dialog.
    var pendingUpload by remember { mutableStateOf<Pair<MultipartBody.Part, String>?>(null) }

    // The picker callback reads uploadDeviceNo, which the card's upload action must set before
    // launching. Without it, a returned URI is dropped.
    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // Copies the state into a local value so the null check also smart-casts it for the
            // call below.
            val deviceNo = uploadDeviceNo
            if (deviceNo != null) {
                // When this conversion returns null, nothing is queued and no dialog appears.
                val part = uriToMultipartPart(context, uri, deviceNo)
                if (part != null) {
                    pendingUpload = Pair(part, deviceNo)
                }
            }
        }
        // Cleared on every result, including a cancelled pick with a null URI, so a later pick
        // cannot reuse an old target device.
        uploadDeviceNo = null
    }

    // The Unit key runs this once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.loadDevices() }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (showTopBar) {
                WeTalkTopBar(
                    title = { Text("设备管理") },
                    navigationIcon = if (onBack != null) {
                        { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) } }
                    } else null
                )
            }
            // Message toast
            if (state.message != null) {
                // The toast colour comes only from the text: a message containing 成功 is green, and
                // any other message, including errors, uses the error colour.
                val isSuccess = state.message!!.contains("成功")
                val color = if (isSuccess) Success else Error
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = color.copy(alpha = 0.1f)
                ) {
                    Text(
                        state.message!!,
                        style = MaterialTheme.typography.bodySmall,
                        color = color,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
                    )
                }
                // Keyed on the message text, so a new message restarts the 3-second timer. When
                // the message is cleared the toast leaves composition and the effect is cancelled.
                LaunchedEffect(state.message) {
                    delay(3000)
                    viewModel.clearMessage()
                }
            }

            // Scope filter row
            if (state.scopes.size > 1) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 12.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    state.scopes.forEach { scope ->
                        FilterChip(
                            selected = scope.teamId == state.selectedScopeId,
                            onClick = { viewModel.selectScope(scope.teamId) },
                            label = { Text(scope.label, style = MaterialTheme.typography.bodySmall) },
                            shape = RoundedCornerShape(8.dp),
                            colors = FilterChipDefaults.filterChipColors(
                                containerColor = ThemeColor.surface,
                                labelColor = ThemeColor.textSecondary,
                                selectedContainerColor = BluePrimary.copy(alpha = 0.15f),
                                selectedLabelColor = BluePrimary
                            )
                        )
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
            }

            // Device list
            when {
                // The full-screen loader shows only while the list is still empty. A reload that
                // already has devices keeps the grid on screen.
                state.isLoading && state.devices.isEmpty() -> LoadingScreen()
                state.devices.isEmpty() -> EmptyState("暂无设备")
                else -> {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 96.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Keying items by device id keeps each card's composition tied to its
                        // device when the list reorders or changes.
                        items(
                            items = state.devices,
                            key = { it.id }
                        ) { device ->
                            DeviceCard(
                                device = device,
                                onMap = { onDeviceMap(device.deviceNo) },
                                onRemote = { viewModel.remoteCommand(device.id, "restart") },
                                onEdit = { viewModel.openEditDialog(device) },
                                onUpload = {
                                    uploadDeviceNo = device.deviceNo
                                    filePickerLauncher.launch("audio/*,video/*")
                                },
                                onChallenge = { viewModel.challengeDevice(device.id) }
                            )
                        }
                    }
                }
            }
        }

        // FAB to add device
        if (state.canAddDevice) {
            // The add button appears only when the state allows adding in the current scope.
            FloatingActionButton(
                onClick = { viewModel.openAddDialog() },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp),
                containerColor = BluePrimary,
                contentColor = LightCardBackground
            ) {
                Icon(Icons.Default.Add, contentDescription = "新增设备")
            }
        }
    }
    // Add device dialog
    if (state.showAddDialog) {
        // Uses the label of the scope matching selectedScopeId. If no scope matches, for example
        // when the list is empty, the label falls back to the personal-account text.
        val scopeLabel = state.scopes.find { it.teamId == state.selectedScopeId }?.label ?: "个人账号"
        // The dialog only renders the preview, colour and owner fields it is given. Every change
        // goes through the view model and comes back as new state.
        AddDeviceDialog(
            scopeLabel = scopeLabel,
            previewNo = state.addPreviewNo,
            previewLoading = state.addPreviewLoading,
            previewError = state.addPreviewError,
            selectedColor = state.addColor,
            teamScope = state.selectedScopeId > 0,
            ownerName = state.addOwnerName,
            onColorChange = { viewModel.setAddColor(it) },
            onRefreshPreview = { viewModel.refreshAddPreview() },
            onDismiss = { viewModel.closeAddDialog() },
            onCreate = { viewModel.createDevice(true) }
        )
    }
    // Edit device dialog
    if (state.editDevice != null) {
        // Captured once per composition so the save and delete lambdas refer to the device that
        // was opened for editing.
        val device = state.editDevice!!
        EditDeviceDialog(
            device = device,
            onDismiss = { viewModel.closeEditDialog() },
            onSave = { nick -> viewModel.updateDevice(device.id, null, nick) },
            onDelete = { viewModel.deleteDevice(device.id) }
        )
    }

    // Upload confirmation dialog
    if (pendingUpload != null) {
        // Destructuring gives the pair's part and device number for the message text and the
        // upload call.
        val (part, deviceNo) = pendingUpload!!
        // Remembered so the same dismiss lambda is reused across recompositions. Dismissing only
        // drops the pending part and uploads nothing.
        val onDismiss = remember { { pendingUpload = null } }
        AlertDialog(
            onDismissRequest = onDismiss,
            icon = { Icon(Icons.Default.CloudUpload, contentDescription = null, tint = BluePrimary) },
            title = { Text("上传文件", fontWeight = FontWeight.Bold) },
            text = { Text("确定要将音频文件上传到设备 $deviceNo 吗？") },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.uploadFile(part, deviceNo)
                        pendingUpload = null
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = BluePrimary)
                ) { Text("上传") }
            },
            dismissButton = {
                TextButton(
                    onClick = remember {
                        {
                            // Cancelling behaves like dismissing: the prepared part is discarded,
                            // and picking again starts a new pick-and-confirm cycle.
                            pendingUpload = null
                        }
                    }
                ) { Text("取消") }
            }
        )
    }
}
