/*
 * Draws the team device card at a given index of items and marks it selected when its deviceNo
 * equals currentDeviceNo.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dallaria.wetalk.data.model.DeviceInfo

internal class TeamItemContent(
    private val items: List<DeviceInfo>,
    private val currentDeviceNo: String,
    private val onPick: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val device = items[index]
        DeviceOptionCard(
            device = device,
            selected = device.deviceNo == currentDeviceNo,
            onClick = { onPick(device.deviceNo) },
        )
    }
}
