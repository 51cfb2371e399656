/*
 * Holds one palette hex fixed at construction and forwards that same value to onColorChange on
 * every call.
 */
package com.dallaria.wetalk.ui.devices

/**
 * 从颜色面板选取颜色：把对应 hex 回调给 onColorChange。
 */
internal class SelectColorFromPaletteAction(
    private val onColorChange: (String) -> Unit,
    private val hex: String
) : () -> Unit {
    override fun invoke() {
        onColorChange(hex)
    }
}
