/*
 * Captures one device and, on click, passes only its deviceNo string to the parent's onDeviceMap
 * callback.
 */
package com.dallaria.wetalk.ui.devices

import com.dallaria.wetalk.data.model.DeviceInfo

/**
 * 点击设备卡片时，把 deviceNo 回调给上层。
 * onDeviceMap 是父组件传入的 (String) -> Unit 回调，device 是当前列表项。
 */
internal class SelectDeviceNoAction(
    private val onDeviceMap: (String) -> Unit,
    private val device: DeviceInfo
) : () -> Unit {
    override fun invoke() {
        onDeviceMap(device.deviceNo)
    }
}
