/*
 * Binds one device to the ViewModel, so an edit click calls openEditDialog with that exact
 * DeviceInfo object.
 */
package com.dallaria.wetalk.ui.devices

import com.dallaria.wetalk.data.model.DeviceInfo

/**
 * 打开编辑弹窗：调用 ViewModel.openEditDialog(device)。
 * viewModel 是当前组件关联的 DevicesViewModel 实例，device 是列表项。
 */
internal class OpenEditDialogAction(
    private val viewModel: DevicesViewModel,
    private val device: DeviceInfo
) : () -> Unit {
    override fun invoke() {
        viewModel.openEditDialog(device)
    }
}
