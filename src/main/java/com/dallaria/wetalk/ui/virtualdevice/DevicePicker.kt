/*
 * The device picker of the virtual device record page: a dialog listing the user's virtual
 * devices in a 我的设备 section and one section per team (MineHeaderItem, MineItemContent,
 * TeamHeaderItem, TeamItemContent with their key and content-type pieces), the section header and
 * device card those pieces draw, and the two small pieces of the second picker design that
 * DevicePickerListContent draws with.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dallaria.wetalk.data.model.DeviceInfo
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.ThemeColor

/**
 * Devices without a team are 我的; the others are grouped by team in the order first seen. The
 * picker is dismissed by 取消 or outside taps; 管理设备 dismisses it and then opens the devices
 * page.
 */
@Composable
internal fun DevicePickerDialog(
    devices: List<DeviceInfo>,
    currentDeviceNo: String,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
    onManage: () -> Unit,
) {
    val mine = devices.filter { it.teamId <= 0 }
    val teamGroups = devices.filter { it.teamId > 0 }.groupBy { it.teamId }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("切换设备") },
        text = {
            if (devices.isEmpty()) {
                Text("暂无可切换的虚拟设备", color = ThemeColor.textSecondary)
            } else {
                LazyColumn(
                    modifier = Modifier.heightIn(max = 420.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (mine.isNotEmpty()) {
                        item(key = "header_mine") { with(MineHeaderItem(mine)) { invoke() } }
                        items(
                            count = mine.size,
                            key = MineItemKeyAt(MineItemKey, mine),
                            contentType = MineItemContentTypeAt(MineNoContentType, mine),
                        ) { index -> with(MineItemContent(mine, currentDeviceNo, onPick)) { invoke(index) } }
                    }
                    teamGroups.forEach { (teamId, group) ->
                        val teamName = group.firstOrNull { it.teamName.isNotBlank() }?.teamName ?: "团队"
                        item(key = "header_team_$teamId") { with(TeamHeaderItem(teamName, group)) { invoke() } }
                        items(
                            count = group.size,
                            key = TeamItemKeyAt(TeamItemKey, group),
                            contentType = TeamItemContentTypeAt(TeamNoContentType, group),
                        ) { index -> with(TeamItemContent(group, currentDeviceNo, onPick)) { invoke(index) } }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = DismissOrManageAction(onDismiss, onManage)) { Text("管理设备") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
    )
}

/** Section title with the number of devices in it. */
@Composable
internal fun DevicePickerSectionHeader(title: String, count: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color = ThemeColor.textPrimary,
            modifier = Modifier.weight(1f),
        )
        Text(text = "$count 台", style = MaterialTheme.typography.labelMedium, color = ThemeColor.textSecondary)
    }
}

/** One device to pick: its number and owner; the current device is outlined and ticked. */
@Composable
internal fun DeviceOptionCard(device: DeviceInfo, selected: Boolean, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
        border = if (selected) BorderStroke(1.5.dp, BluePrimary) else BorderStroke(1.dp, ThemeColor.border),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = device.deviceNo, fontWeight = FontWeight.Medium, color = ThemeColor.textPrimary)
                val owner = device.employeeName?.takeIf { it.isNotBlank() } ?: device.userName
                if (owner.isNotBlank()) {
                    Text(text = owner, style = MaterialTheme.typography.bodySmall, color = ThemeColor.textSecondary)
                }
            }
            if (selected) {
                Icon(Icons.Filled.CheckCircle, contentDescription = "当前设备", tint = BluePrimary)
            }
        }
    }
}

/** Header of the second picker design: the title alone. */
@Composable
internal fun PlainSectionHeader(title: String) {
    Text(text = title, style = MaterialTheme.typography.labelLarge, color = ThemeColor.textSecondary)
}

/** Row of the second picker design: the same device card, keyed by the device itself. */
internal fun DeviceOptionItemContent(
    items: List<DeviceInfo>,
    currentDeviceNo: String,
    onPick: (String) -> Unit,
): @Composable LazyItemScope.(DeviceInfo) -> Unit = { device ->
    DeviceOptionCard(device = device, selected = device.deviceNo == currentDeviceNo, onClick = { onPick(device.deviceNo) })
}
