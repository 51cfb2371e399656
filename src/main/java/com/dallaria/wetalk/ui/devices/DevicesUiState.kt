/*
 * Immutable state for the device screen: the device list, load status and messages, the device
 * being edited, the add dialog's preview and inputs, and the assignment scopes with the selected
 * one.
 */
package com.dallaria.wetalk.ui.devices

import com.dallaria.wetalk.data.model.DeviceInfo

/**
 * With all defaults, nothing is loading, no dialog shows, scope id is 0, and adding is not
 * allowed.
 */
data class DevicesUiState(
    val isLoading: Boolean = false,
    val devices: List<DeviceInfo> = emptyList(),
    val error: String? = null,
    val message: String? = null,
    /** 正在编辑的设备 */
    val editingDevice: DeviceInfo? = null,
    /** 添加设备弹窗 */
    val showAddDialog: Boolean = false,
    val addPreviewNo: String = "",
    val addPreviewToken: String = "",
    val isAddPreviewLoading: Boolean = false,
    val addColor: String = "",          // 选中的颜色 key
    val addOwnerName: String = "",     // 绑定人名称
    val createError: String? = null,
    // 可选的分配范围列表
    val scopes: List<DeviceScopeOption> = emptyList(),
    val selectedScopeId: Int = 0, // 当前选中的范围 id
    val currentScopeIsManager: Boolean = false // 当前是否允许在所选范围添加设备
)
