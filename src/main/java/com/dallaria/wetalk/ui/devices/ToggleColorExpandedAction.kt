/*
 * Flips the shared colorExpanded state on every call, so two calls in a row restore the original
 * panel state.
 */
package com.dallaria.wetalk.ui.devices

import androidx.compose.runtime.MutableState

/**
 * 展开/收起颜色面板：翻转 colorExpanded。
 * colorExpanded 是 Compose MutableState，invoke 时读取当前值并翻转，状态变更触发重组。
 */
internal class ToggleColorExpandedAction(
    private val colorExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        colorExpanded.value = !colorExpanded.value
    }
}
