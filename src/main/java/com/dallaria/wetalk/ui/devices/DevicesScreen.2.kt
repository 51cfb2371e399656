/*
 * Renders a device as a rounded card in Compose, turning the raw DeviceInfo fields into a
 * subtitle, a status label, a status dot colour and a text colour before any layout runs. The card
 * stacks a header line, a black status panel and an optional footer. The footer is either an
 * action row whose buttons depend on the device kind and GPS data, or a record-button preview.
 * Only onlineStatus, isVirtual, teamId, color and the GPS strings change what is shown; the
 * callbacks are passed straight to the action buttons.
 */
package com.dallaria.wetalk.ui.devices

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallaria.wetalk.data.model.DeviceInfo
import com.dallaria.wetalk.ui.components.SoundBarsGlyph
import com.dallaria.wetalk.ui.components.deviceBodyColors
import com.dallaria.wetalk.ui.components.parseDeviceColor
import com.dallaria.wetalk.ui.theme.BluePrimary as bluePrimary
import com.dallaria.wetalk.ui.theme.info as infoColor
import com.dallaria.wetalk.ui.theme.Success as success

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
                        DeviceMiniAction(Icons.Default.Map, "地图", infoColor, onMap)
                    }
                    if (!isPhysical) {
                        DeviceMiniAction(Icons.Default.UploadFile, "上传", success, onUpload)
                    }
                    DeviceMiniAction(Icons.Default.Edit, "编辑", bluePrimary, onEdit)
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
