/*
 * Keys each device as team_ followed by its deviceNo, unlike the mine_ keys.
 */
package com.dallaria.wetalk.ui.virtualdevice

import com.dallaria.wetalk.data.model.DeviceInfo

internal object TeamItemKey : (DeviceInfo) -> Any {
    override fun invoke(device: DeviceInfo): Any = "team_${device.deviceNo}"
}
