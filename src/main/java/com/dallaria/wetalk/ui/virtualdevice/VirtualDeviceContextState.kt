/*
 * Immutable UI snapshot of owner text, the current device and the candidate devices. Its defaults
 * describe the initial loading state with nothing chosen and no error.
 */
package com.dallaria.wetalk.ui.virtualdevice

import com.dallaria.wetalk.data.model.DeviceInfo

data class VirtualDeviceContextState(
    val loading: Boolean = true,
    val ownerText: String = "",
    val canSwitchToDeviceOwnerTeam: Boolean = false,
    val currentDevice: DeviceInfo? = null,
    val myDevices: List<DeviceInfo> = emptyList(),
    val error: String? = null
)
