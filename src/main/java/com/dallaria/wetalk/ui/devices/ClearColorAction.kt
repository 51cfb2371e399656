/*
 * Clears the colour by always passing an empty string, never a hex value, to onColorChange.
 */
package com.dallaria.wetalk.ui.devices

/**
 * 清除颜色：以空字符串回调 onColorChange。
 */
internal class ClearColorAction(
    private val onColorChange: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onColorChange("")
    }
}
