/*
 * Keys each device as mine_ followed by its deviceNo, unlike the team_ keys.
 */
package com.dallaria.wetalk.ui.virtualdevice

import com.dallaria.wetalk.data.model.DeviceInfo

internal object MineItemKey : (DeviceInfo) -> Any {
    override fun invoke(device: DeviceInfo): Any = "mine_${device.deviceNo}"
}
