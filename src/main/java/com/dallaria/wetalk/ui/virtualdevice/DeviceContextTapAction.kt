/*
 * Tap handler for the device context control. It reads contextState when tapped, so the choice
 * between reloading for deviceNo and raising showPicker uses the latest state.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * 点击时：
 * - 出错时：直接重试预加载，不弹菜单
 * - 正常/加载中：打开菜单（设备管理 + 切换设备）
 */
internal class DeviceContextTapAction(
    private val viewModel: VirtualDeviceRecordViewModel,
    private val deviceNo: String,
    private val contextState: State<VirtualDeviceContextState>,
    private val showPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (contextState.value.error != null) {
            viewModel.loadDeviceContext(deviceNo)
        } else {
            showPicker.value = true
        }
    }
}
