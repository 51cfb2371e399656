package com.dallaria.wetalk.ui.devices

/** 设备分配范围选项 */
data class DeviceScopeOption(
    val teamId: Int = 0,
    val label: String,
    val isManager: Boolean = false // 该范围中当前用户是否为管理员
)
