/*
 * Draws the header for the user's own devices, showing the fixed section title and how many
 * devices mine holds.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dallaria.wetalk.data.model.DeviceInfo

internal class MineHeaderItem(private val mine: List<DeviceInfo>) {
    @Composable
    operator fun LazyItemScope.invoke() = DevicePickerSectionHeader("我的设备", mine.size)
}
