/*
 * Composable label whose text follows the colorExpanded state that ToggleColorExpandedAction
 * flips.
 */
package com.dallaria.wetalk.ui.devices

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * 颜色切换按钮的文字标签：根据 colorExpanded 状态显示"修改颜色"或"收起"。
 * invoke(scope) 在 TextButton 的内容组合过程中调用。
 */
internal class ColorToggleLabel(
    private val colorExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading .value during composition subscribes this label, so it recomposes whenever the
        // state is flipped.
        val colorExpanded = this@ColorToggleLabel.colorExpanded.value
        // true shows "收起" (collapse), false shows "修改颜色" (change colour).
        Text(if (colorExpanded) "收起" else "修改颜色")
    }
}
