/*
 * Swatch click handler that sends the hex captured at construction, unchanged, to onColorChange
 * each time it runs.
 */
package com.dallaria.wetalk.ui.devices

/**
 * 颜色筹码选中：把对应 hex 回调给 onColorChange。
 */
internal class ColorSwatchSelectAction(
    private val onColorChange: (String) -> Unit,
    private val hex: String
) : () -> Unit {
    override fun invoke() {
        onColorChange(hex)
    }
}
