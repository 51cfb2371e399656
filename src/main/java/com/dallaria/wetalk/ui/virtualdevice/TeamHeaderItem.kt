/*
 * Draws the header for one team's section. The title joins a fixed label with teamName, and the
 * count is the size of devices.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dallaria.wetalk.data.model.DeviceInfo

internal class TeamHeaderItem(
    private val teamName: String,
    private val devices: List<DeviceInfo>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // For example, a team named Alpha with 3 devices shows the label, then Alpha, and the
        // count 3.
        DevicePickerSectionHeader("团队 · $teamName", devices.size)
    }
}
