/*
 * Fills a lazy list for the device picker: an optional own-devices section, then one section per
 * team group, each a header item followed by device rows keyed by deviceNo and built by
 * DeviceOptionItemContent with that section's list, the current device number and the pick callback.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.dallaria.wetalk.data.model.DeviceInfo

internal class DevicePickerListContent(
    private val mine: List<DeviceInfo>,
    private val teamGroups: Map<Int, List<DeviceInfo>>,
    private val currentDeviceNo: String,
    private val onPick: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.apply {
            if (mine.isNotEmpty()) {
                item(key = "sec_mine") { PlainSectionHeader("我的设备") }
                items(mine, key = { it.deviceNo }, itemContent = DeviceOptionItemContent(mine, currentDeviceNo, onPick))
            }
            // A team header uses the first non-blank teamName in its group, falling back to 团队
            // when none has one.
            teamGroups.forEach { (teamId, devices) ->
                val teamName = devices.firstOrNull { !it.teamName.isNullOrBlank() }?.teamName ?: "团队"
                item(key = "sec_team_$teamId") { PlainSectionHeader(teamName) }
                items(devices, key = { it.deviceNo }, itemContent = DeviceOptionItemContent(devices, currentDeviceNo, onPick))
            }
        }
    }
}
