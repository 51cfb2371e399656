/*
 * Renders the device-management screen from the view model's state flow and sends every user
 * action back to that view model. Loading starts once when the screen enters composition, and each
 * recomposition redraws the toast, scope chips, two-column device grid, add button and dialogs
 * from the latest state. File upload is the one flow held in local state: a card sets the target
 * device number, the system picker returns a URI, and the URI becomes a multipart part. That part
 * waits in a confirmation dialog, and the view model is called only after the user confirms.
 */
package com.dallaria.wetalk.ui.devices

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.data.model.DeviceInfo
import com.dallaria.wetalk.ui.components.DeviceColorPalette
import com.dallaria.wetalk.ui.components.DeviceNeutralColors
import com.dallaria.wetalk.ui.components.EmptyState
import com.dallaria.wetalk.ui.components.LoadingScreen
import com.dallaria.wetalk.ui.components.SoundBarsGlyph
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.components.deviceBodyColors
import com.dallaria.wetalk.ui.components.parseDeviceColor
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.Info
import com.dallaria.wetalk.ui.theme.LightCardBackground
import com.dallaria.wetalk.ui.theme.Success
import com.dallaria.wetalk.ui.theme.ThemeColor
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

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
                                onEdit = { viewModel.openEditDialog(device) },
                                onUpload = {
                                    uploadDeviceNo = device.deviceNo
                                    filePickerLauncher.launch("audio/*")
                                }
                            )
                        }
                    }
                }
            }
        }

        // FAB to add device
        if (state.currentScopeIsManager) {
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
            targetLabel = scopeLabel,
            previewNo = state.addPreviewNo,
            previewLoading = state.isAddPreviewLoading,
            previewError = state.createError ?: "",
            color = state.addColor,
            isTeamScope = state.selectedScopeId > 0,
            ownerName = state.addOwnerName,
            onColorChange = { viewModel.setAddColor(it) },
            onRefreshNo = { viewModel.refreshAddPreview() },
            onDismiss = { viewModel.closeAddDialog() },
            onConfirm = { viewModel.createDevice(true) }
        )
    }
    // Edit device dialog
    if (state.editingDevice != null) {
        // Captured once per composition so the save and delete lambdas refer to the device that
        // was opened for editing.
        val device = state.editingDevice!!
        EditDeviceDialog(
            info = device,
            onDismiss = { viewModel.closeEditDialog() },
            onConfirm = { nick -> viewModel.updateDevice(device.id, null, nick) },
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
                        viewModel.uploadAudio(part, deviceNo)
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

/*
 * Renders a device as a rounded card in Compose, turning the raw DeviceInfo fields into a
 * subtitle, a status label, a status dot colour and a text colour before any layout runs. The card
 * stacks a header line, a black status panel and an optional footer. The footer is either an
 * action row whose buttons depend on the device kind and GPS data, or a record-button preview.
 * Only onlineStatus, isVirtual, teamId, color and the GPS strings change what is shown; the
 * callbacks are passed straight to the action buttons.
 */

// Draws one device entry with its status line, tinted body, and action buttons.
@Composable
fun DeviceCard(
    device: DeviceInfo,
    modifier: Modifier = Modifier,
    showActions: Boolean = true,
    showRecordButton: Boolean = false,
    onMap: () -> Unit = {},
    onEdit: () -> Unit = {},
    onUpload: () -> Unit = {}
) {
    // Only the exact value 1 counts as online; any other status, including unknown codes, falls to
    // the offline branches.
    val isOnline = device.onlineStatus == 1
    // Any nonzero isVirtual makes the device virtual, so values other than 0 and 1 still hide the
    // online state.
    val isPhysical = device.isVirtual == 0
    // Team ownership is checked first, so a device with teamId 3 shows the holder line whether it
    // is physical or virtual; a blank userName falls back to the placeholder name.
    val subtitle = when {
        device.teamId > 0 -> "持有人 · ${device.userName.ifBlank { "未知" }}"
        isPhysical -> if (isOnline) "实体设备 · 在线" else "实体设备 · 离线"
        else -> "个人虚拟设备"
    }
    // Virtual devices always get their own label, even if onlineStatus is 1.
    val statusLabel = when {
        !isPhysical -> "虚拟设备"
        isOnline -> "在线"
        else -> "离线"
    }
    // This colour is used only when the device has no parseable body colour, because dot prefers
    // bodyTint.
    val defaultDot = when {
        !isPhysical -> Color(0xFF5E5CE6)
        isOnline -> Color(0xFF34C759)
        else -> Color(0xFF8E8E93)
    }
    val bodyTint = parseDeviceColor(device.color)
    val dot = bodyTint ?: defaultDot
    val cardGradient = deviceBodyColors(bodyTint)
    // Picks label text that contrasts with the tint: a tint with luminance 0.2 gets the light
    // text, one with 0.7 gets the dark text, and an untinted card uses the dark text too.
    val labelColor = if (bodyTint != null && bodyTint.luminance() < 0.5f) {
        Color(0xFFF2F2F4)
    } else {
        Color(0xFF55555A)
    }
    // Passes 1 to silverBody only when a body colour was parsed, otherwise 0.
    val bodyDepth = if (bodyTint != null) 1f else 0f
    // Both coordinate strings must be non-empty; virtual devices never qualify, even when they
    // carry coordinates.
    val hasGps = isPhysical && device.gpsLatitude.isNotEmpty() && device.gpsLongitude.isNotEmpty()

    // The shadow comes before the clip so it is drawn outside the rounded shape, and the clip
    // comes before the background so the gradient follows the 18dp corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(18.dp))
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.verticalGradient(cardGradient))
            .silverBody(bodyDepth)
            .padding(14.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "设备 ${device.deviceNo}",
                color = labelColor,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(10.dp))
            // The minimum height keeps panels the same size whether the subtitle takes one line or
            // two.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 78.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.Black)
                    .padding(horizontal = 10.dp, vertical = 12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(dot)
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(
                        text = statusLabel,
                        color = Color(0xFFF5F5F7),
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 0.5.sp,
                        maxLines = 1
                    )
                    // The weighted spacer takes up the free width and pushes the glyph to the
                    // right edge of the panel.
                    Spacer(modifier = Modifier.weight(1f))
                    SoundBarsGlyph(
                        modifier = Modifier.size(16.dp, 12.dp),
                        color = Color(0xFF8E8E93)
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = subtitle,
                    color = Color(0xFF8E8E93),
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // showActions takes priority, so the record preview appears only when actions are
            // hidden; with both flags off no footer or spacer is added.
            if (showActions) {
                Spacer(modifier = Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Buttons are right-aligned in a fixed order, and Edit is always last. A
                    // physical device with GPS gets Map and Edit, a virtual one gets Upload and
                    // Edit, and a physical one without GPS gets only Edit.
                    if (hasGps) {
                        DeviceMiniAction(Icons.Default.Map, "地图", Info, onMap)
                    }
                    if (!isPhysical) {
                        DeviceMiniAction(Icons.Default.UploadFile, "上传", Success, onUpload)
                    }
                    DeviceMiniAction(Icons.Default.Edit, "编辑", BluePrimary, onEdit)
                }
            } else if (showRecordButton) {
                Spacer(modifier = Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // The preview is centred and top-aligned in its own full-width row.
                    RecordButtonPreview()
                }
            }
        }
    }
}

/*
 * Both buttons share one two-layer look: a darker gradient disc with a grey border, and a lighter
 * gradient disc inset inside it. The record preview is fixed in size and colour, while the mini
 * action takes its icon, tint and click handler from the caller.
 */

// Two private composables that draw small decorative buttons: a recording button
// preview and a reusable mini action button with an icon, a label and a click handler.

@Composable
private fun RecordButtonPreview() {
    // Modifiers apply outside-in, so the padding must sit between the two clip and background
    // pairs: 36dp minus 3dp per side leaves a 30dp inner disc, with the outer gradient showing as
    // a ring. There is no clickable, so taps do nothing.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(Brush.verticalGradient(listOf(Color(0xFFE8E8EA), Color(0xFFB9B9BE))))
            .border(1.dp, Color(0xFF9E9EA3), CircleShape)
            .padding(3.dp)
            .clip(CircleShape)
            .background(Brush.verticalGradient(listOf(Color(0xFFFAFAFC), Color(0xFFD8D8DC)))),
        contentAlignment = Alignment.Center,
    ) {
        // An 18dp icon centred on the 30dp inner disc leaves about 6dp of face on each side.
        Icon(
            imageVector = Icons.Default.Mic,
            contentDescription = "录音（仅样式）",
            modifier = Modifier.size(18.dp),
            tint = BluePrimary,
        )
    }
}

/**
 * The label is used only as the icon's content description, so it is read by accessibility
 * services but never drawn.
 */
@Composable
private fun DeviceMiniAction(
    icon: ImageVector,
    label: String,
    tint: Color,
    onClick: () -> Unit,
) {
    // The start padding comes before size, so the slot is 38dp wide. Because clickable follows the
    // inner padding and clip, the hit area and ripple cover only the 28dp inner circle.
    Box(
        modifier = Modifier
            .padding(start = 6.dp)
            .size(32.dp)
            .clip(CircleShape)
            .background(Brush.verticalGradient(listOf(Color(0xFFE8E8EA), Color(0xFFB9B9BE))))
            .border(1.dp, Color(0xFF9E9EA3), CircleShape)
            .padding(2.dp)
            .clip(CircleShape)
            .background(Brush.verticalGradient(listOf(Color(0xFFFAFAFC), Color(0xFFD8D8DC))))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A 15dp icon sits centred in the 28dp inner circle.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(15.dp),
            tint = tint,
        )
    }
}

/*
 * Draws two decorations for device cards with Compose: a canvas glyph of a device (rounded body
 * outline, screen outline and a filled dot), laid out as fractions of the canvas so it scales with
 * its size, and a drawBehind modifier that paints a brushed-metal finish. The modifier always
 * draws stripes and a top brightening; only a positive depth adds the edge highlight, dark rims
 * and inner vignettes, each alpha growing linearly with depth.
 */

/** 设备造型轮廓（机身 + 屏 + 圆点）。 */
@Composable
private fun DeviceBodyGlyph(
    modifier: Modifier = Modifier,
    color: Color = LightCardBackground
) {
    Canvas(modifier = modifier) {
        val stroke = 2.dp.toPx()
        // Strokes are centered on the path, so offsetting topLeft by half a stroke and shrinking
        // the size by a whole stroke keeps the 2dp outline inside the canvas instead of clipping
        // its outer half.
        val half = stroke / 2f
        // 机身轮廓
        drawRoundRect(
            color = color,
            topLeft = Offset(half, half),
            size = Size(size.width - stroke, size.height - stroke),
            cornerRadius = CornerRadius(5.dp.toPx(), 5.dp.toPx()),
            style = Stroke(width = stroke)
        )
        // 屏
        val sw = size.width * 0.5f
        val sh = size.height * 0.28f
        // The screen is half the width and 28% of the height, centered horizontally and starting
        // 16% down; on a 40×60 px canvas that is 20×16.8 px at (10, 9.6).
        drawRoundRect(
            color = color,
            topLeft = Offset((size.width - sw) / 2f, size.height * 0.16f),
            size = Size(sw, sh),
            cornerRadius = CornerRadius(1.5.dp.toPx(), 1.5.dp.toPx()),
            style = Stroke(width = 1.3.dp.toPx())
        )
        // 圆点
        drawCircle(
            color = color,
            radius = size.width * 0.10f,
            center = Offset(size.width / 2f, size.height * 0.72f)
        )
    }
}

/**
 * 按深度做不同明暗，尺寸和位置不额外偏移（高光、暗边沿元素边缘内侧分布）。
 *  - 表面细横条纹 + 上部整体提亮（始终绘制）
 *  - depth > 0 时：上缘亮高光线、下缘暗边、下部渐暗，上下左右内侧各一圈渐暗过渡
 *  - depth：渐变深浅系数，越大越明显。
 */
private fun Modifier.silverBody(depth: Float = 0f): Modifier = this.drawBehind {
    // 表面细横条纹
    val step = 3.dp.toPx()
    // White lines repeat every 3dp from the top edge.
    val lineW = 0.7.dp.toPx()
    var y = 0f
    while (y < size.height) {
        drawLine(
            color = Color.White.copy(alpha = 0.06f + 0.05f * depth),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = lineW
        )
        y += step
    }
    // Gray lines repeat every 6dp, offset by 1.5dp, so they fall between every other white pair;
    // with 3dp = 6 px, white lines sit at 0, 6, 12 and gray at 3, 15, 27.
    val step2 = step * 2f
    y = step / 2f
    while (y < size.height) {
        drawLine(
            color = Color(0xFF8E8E93).copy(alpha = 0.06f + 0.06f * depth),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = lineW
        )
        y += step2
    }
    // 上部整体提亮
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.White.copy(alpha = 0.22f + 0.16f * depth), Color.Transparent),
            0f,
            size.height * 0.35f
        )
    )
    // Only a positive depth reaches the shading below; at depth 1 the highlight alpha is 0.55 and
    // the bottom rim alpha is 0.40.
    if (depth <= 0f) return@drawBehind

    // 高光 / 暗边 / 四周暗角随深度明显
    val inset = 10.dp.toPx()
    // 压扁高光带
    drawLine(
        color = Color.White.copy(alpha = 0.55f * depth),
        start = Offset(inset, 0.9.dp.toPx()),
        end = Offset(size.width - inset, 0.9.dp.toPx()),
        strokeWidth = 1.6.dp.toPx()
    )
    // 下边压扁暗边
    drawLine(
        color = Color.Black.copy(alpha = 0.40f * depth),
        start = Offset(inset, size.height - 0.9.dp.toPx()),
        end = Offset(size.width - inset, size.height - 0.9.dp.toPx()),
        strokeWidth = 1.6.dp.toPx()
    )
    // 下部渐暗
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.Transparent, Color.Black.copy(alpha = 0.24f * depth)),
            size.height * 0.62f,
            size.height
        )
    )
    // 四周暗角
    val ce = 18.dp.toPx()
    // The top and left vignettes fade out over the first 18dp. The bottom and right vignettes fade
    // in over the last 18dp. The bottom one is darker (0.30) and stacks on the lower darkening
    // that starts at 62% of the height.
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.Black.copy(alpha = 0.16f * depth), Color.Transparent),
            0f,
            ce
        )
    )
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.Transparent, Color.Black.copy(alpha = 0.30f * depth)),
            size.height - ce,
            size.height
        )
    )
    drawRect(
        brush = Brush.horizontalGradient(
            listOf(Color.Black.copy(alpha = 0.16f * depth), Color.Transparent),
            0f,
            ce
        )
    )
    drawRect(
        brush = Brush.horizontalGradient(
            listOf(Color.Transparent, Color.Black.copy(alpha = 0.16f * depth)),
            size.width - ce,
            size.width
        )
    )
}

/*
 * Builds the color swatch and the outer shell of the add-device dialog. The swatch turns a hex
 * string into a fill, falling back to silver-grey, and marks the selection with a blue border and
 * a check mark. The dialog keeps only the palette's open or closed flag itself. The caller owns
 * the chosen color, preview number, loading and error values, and learns of changes through the
 * callbacks.
 */

/**
 * 单个颜色色点。`hex` 能解析时按实色渲染，否则渲染默认银灰色。
 * selected 时画 ✓，方便识别当前选中。
 */
@Composable
private fun DeviceColorSwatch(
    hex: String,
    selected: Boolean,
    size: Dp,
    onClick: () -> Unit,
) {
    val color = parseDeviceColor(hex)
    val fill = color ?: Color(0xFFE5E5EA)  // 默认银灰色
    // One shape serves both clip and border, so the outline follows the same rounded corners as
    // the fill.
    val shape = RoundedCornerShape(8.dp)
    // Clip comes before background and clickable, so both the fill and the press ripple stay
    // inside the rounded corners.
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(fill)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) BluePrimary else Color(0x22000000),
                shape = shape,
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (selected) {
            // 对比度：浅色底色画深，深色底色画白，确保 ✓ 始终可读
            val luminanceLight = fill.luminance() > 0.6f
            // With the default fill 0xFFE5E5EA, luminance is about 0.79, above 0.6, so the check
            // is dark grey; a pure blue fill gives about 0.07, so it is white.
            val tint = if (luminanceLight) Color(0xFF3A3A3C) else Color.White
            // The check is half the swatch size, so a 32dp swatch gets a 16dp icon. A blank hex is
            // announced as the default silver label, and any other value by its hex text.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = if (hex.isBlank()) "默认银色" else hex,
                modifier = Modifier.size(size / 2),
                tint = tint,
            )
        }
    }
}

/**
 * Stateless except for the remembered palette flag, which resets to collapsed whenever the dialog
 * leaves composition.
 */
@Composable
private fun AddDeviceDialog(
    targetLabel: String,
    previewNo: String,
    previewLoading: Boolean,
    previewError: String,
    /**
     * 当前选中的颜色。空串 = "默认实色（银色）"；
     * 非空 = 自定义颜色 hex（#RRGGBB）。
     */
    color: String,
    /** 是否团队范围。 */
    isTeamScope: Boolean,
    /** 所属者名称。 */
    ownerName: String,
    onColorChange: (String) -> Unit,
    onRefreshNo: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // 颜色色板默认折叠
    var colorExpanded by remember { mutableStateOf(false) }
    val configuration = LocalConfiguration.current
    // For a 400dp-wide screen this is 366dp, giving a 183dp preview card. On a 260dp screen, half
    // of 226dp is 113dp, which is raised to the 120dp floor.
    val dialogMaxWidth = configuration.screenWidthDp.dp - 34.dp
    // 预览卡片宽度：对话框可用宽度的一半，至少 120dp
    val previewCardWidth = (dialogMaxWidth / 2).coerceAtLeast(120.dp)
    // A back press or outside tap only calls onDismiss; the dialog stays visible until the caller
    // stops composing it.
    Dialog(onDismissRequest = onDismiss) {
        Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large) {
            // The flag is passed down with a setter, so the content can open or close the palette
            // while the state stays here.
            AddDeviceDialogContent(
                targetLabel = targetLabel,
                previewNo = previewNo,
                previewLoading = previewLoading,
                previewError = previewError,
                color = color,
                isTeamScope = isTeamScope,
                ownerName = ownerName,
                previewCardWidth = previewCardWidth,
                colorExpanded = colorExpanded,
                onColorExpandedChange = { colorExpanded = it },
                onColorChange = onColorChange,
                onRefreshNo = onRefreshNo,
                onDismiss = onDismiss,
                onConfirm = onConfirm,
            )
        }
    }
}

/**
 * The add dialog's body: the target scope, a preview card of the virtual device to be created,
 * the reserved number with a refresh, and the collapsible palette. The confirm button waits for a
 * number, so a create never goes out while the preview is still loading.
 */
@Composable
private fun AddDeviceDialogContent(
    targetLabel: String,
    previewNo: String,
    previewLoading: Boolean,
    previewError: String,
    color: String,
    isTeamScope: Boolean,
    ownerName: String,
    previewCardWidth: Dp,
    colorExpanded: Boolean,
    onColorExpandedChange: (Boolean) -> Unit,
    onColorChange: (String) -> Unit,
    onRefreshNo: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text("新增虚拟设备", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            if (isTeamScope) "分配到团队：$targetLabel" else "分配到：$targetLabel",
            style = MaterialTheme.typography.bodySmall,
            color = ThemeColor.textSecondary
        )
        if (ownerName.isNotBlank()) {
            Text("绑定人：$ownerName", style = MaterialTheme.typography.bodySmall, color = ThemeColor.textSecondary)
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The card shows the device as it will look once created: the reserved number and the
        // chosen body colour.
        DeviceCard(
            device = DeviceInfo(deviceNo = previewNo, isVirtual = 1, color = color),
            modifier = Modifier
                .width(previewCardWidth)
                .align(Alignment.CenterHorizontally),
            showActions = false,
            showRecordButton = true
        )
        Spacer(modifier = Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("编号：", style = MaterialTheme.typography.bodyMedium)
            if (previewLoading) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            } else {
                Text(previewNo, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            }
            Spacer(modifier = Modifier.weight(1f))
            TextButton(onClick = onRefreshNo, enabled = !previewLoading) { Text("换一个") }
        }
        if (previewError.isNotBlank()) {
            Text(previewError, style = MaterialTheme.typography.bodySmall, color = Error)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("机身颜色", style = MaterialTheme.typography.bodyMedium)
            Spacer(modifier = Modifier.weight(1f))
            TextButton(onClick = { onColorExpandedChange(!colorExpanded) }) {
                Text(if (colorExpanded) "收起" else "修改颜色")
            }
        }
        if (colorExpanded) {
            DeviceColorChoices(selected = color, onColorChange = onColorChange)
        }
        Spacer(modifier = Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { CancelButtonLabel() }
            Button(
                onClick = onConfirm,
                enabled = !previewLoading && previewNo.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = BluePrimary)
            ) { Text("添加") }
        }
    }
}

/**
 * The colour choices both dialogs offer: the default silver (an empty colour), the neutral chips,
 * then the palette rows. A choice only calls back; the caller holds the selection.
 */
@Composable
private fun DeviceColorChoices(selected: String, onColorChange: (String) -> Unit) {
    val size = 26.dp
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            DeviceColorSwatch("", selected.isBlank(), size, ClearColorAction(onColorChange))
            DeviceNeutralColors.forEach { hex ->
                DeviceColorSwatch(hex, hex.equals(selected, ignoreCase = true), size, ColorSwatchSelectAction(onColorChange, hex))
            }
        }
        DeviceColorPalette.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                row.forEach { hex ->
                    DeviceColorSwatch(
                        hex,
                        hex.equals(selected, ignoreCase = true),
                        size,
                        SelectColorFromPaletteAction(onColorChange, hex)
                    )
                }
            }
        }
    }
}

/*
 * Builds a device edit dialog whose delete action must pass a second confirmation dialog, plus a
 * helper that reads a content Uri fully into memory and wraps it as a multipart upload part. The
 * edit dialog keeps two pieces of remembered state: the chosen color and whether the confirmation
 * is visible. It passes both, with their setters, into EditDeviceDialogBody, and shows the
 * AlertDialog only while the confirmation flag is true.
 */

@Composable
private fun EditDeviceDialog(
    info: DeviceInfo,
    onDismiss: () -> Unit,
    onConfirm: (String?) -> Unit,
    onDelete: () -> Unit
) {
    // Seeded from info.color once; remember has no key, so a new info passed to the same dialog
    // keeps the earlier selection.
    var selectedColor by remember { mutableStateOf(info.color) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // An isVirtual of 0 marks a physical device; any other value counts as virtual.
    val isPhysical = info.isVirtual == 0

    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large
        ) {
            EditDeviceDialogBody(
                info = info,
                isPhysical = isPhysical,
                selectedColor = selectedColor,
                onColorChange = { selectedColor = it },
                onDismiss = onDismiss,
                onConfirm = onConfirm,
                showDeleteConfirm = showDeleteConfirm,
                onShowDeleteConfirm = { showDeleteConfirm = it }
            )
        }
    }

    // The confirmation is emitted beside the Dialog rather than inside it, so both can be on
    // screen together.
    if (showDeleteConfirm) {
        val dismissDeleteConfirm = remember { { showDeleteConfirm = false } }
        AlertDialog(
            onDismissRequest = dismissDeleteConfirm,
            confirmButton = {
                val confirmDelete = remember(onDelete) { { onDelete(); showDeleteConfirm = false } }
                TextButton(
                    onClick = confirmDelete,
                    colors = ButtonDefaults.textButtonColors(contentColor = Error)
                ) {
                    DeleteButtonLabel()
                }
            },
            dismissButton = {
                val dismissConfirm = remember { { showDeleteConfirm = false } }
                TextButton(onClick = dismissConfirm) { CancelButtonLabel() }
            },
            title = { DeleteConfirmTitle() },
            text = { Text("确定要删除设备 ${info.deviceNo} 吗？此操作不可撤销。") }
        )
    }
}

/**
 * The edit dialog's body: the device number (read-only), its kind, the colour choices and the
 * delete / cancel / save row. Save hands back the selected colour; delete only asks the caller to
 * show its confirmation.
 */
@Composable
private fun EditDeviceDialogBody(
    info: DeviceInfo,
    isPhysical: Boolean,
    selectedColor: String,
    onColorChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (String?) -> Unit,
    showDeleteConfirm: Boolean,
    onShowDeleteConfirm: (Boolean) -> Unit
) {
    Column(
        modifier = Modifier
            .padding(20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            DeviceBodyGlyph(
                modifier = Modifier.size(22.dp, 32.dp),
                color = parseDeviceColor(selectedColor) ?: Color(0xFFB3B3B8)
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text("编辑设备", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(
            value = info.deviceNo,
            onValueChange = EditDeviceDialogTextIgnored,
            readOnly = true,
            singleLine = true,
            label = { Text(if (isPhysical) "实体设备编号" else "虚拟设备编号") },
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text("机身颜色", style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.height(6.dp))
        DeviceColorChoices(selected = selectedColor, onColorChange = onColorChange)
        Spacer(modifier = Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(
                onClick = { onShowDeleteConfirm(true) },
                enabled = !showDeleteConfirm,
                colors = ButtonDefaults.textButtonColors(contentColor = Error)
            ) { DeleteButtonLabel() }
            Spacer(modifier = Modifier.weight(1f))
            TextButton(onClick = onDismiss) { CancelButtonLabel() }
            Button(
                onClick = { onConfirm(selectedColor) },
                colors = ButtonDefaults.buttonColors(containerColor = BluePrimary)
            ) { Text("保存") }
        }
    }
}

@Composable
private fun DeleteButtonLabel() {
    Text("删除")
}

@Composable
private fun CancelButtonLabel() {
    Text("取消")
}

@Composable
private fun DeleteConfirmTitle() {
    Text("删除设备", fontWeight = FontWeight.Bold)
}

// Builds the "file" upload part, naming it after the content's display name or a timestamped fallback.
private fun uriToMultipartPart(context: Context, uri: Uri, deviceNo: String): MultipartBody.Part? {
    return try {
        val contentResolver = context.contentResolver
        // Falls back to audio/mpeg when the resolver reports no type for the Uri.
        val mimeType = contentResolver.getType(uri) ?: "audio/mpeg"
        val cursor = contentResolver.query(uri, null, null, null, null)
        // use closes the cursor. A null cursor, an empty result or a missing DISPLAY_NAME column
        // all fall through to the timestamped name.
        val fileName = cursor?.use {
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (it.moveToFirst() && nameIndex >= 0) it.getString(nameIndex) else null
        } ?: "audio_${System.currentTimeMillis()}.mp3"

        // A null stream returns null; exceptions while reading are caught below and also give
        // null.
        val inputStream = contentResolver.openInputStream(uri) ?: return null
        // The whole content is held in memory, so the heap cost equals the full file size.
        val bytes = inputStream.readBytes()
        inputStream.close()

        val requestBody = bytes.toRequestBody(mimeType.toMediaType())
        MultipartBody.Part.createFormData("file", fileName, requestBody)
    } catch (e: Exception) {
        null
    }
}
