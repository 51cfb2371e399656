/*
 * Text-change callback that discards every string it receives and changes no state.
 */
package com.dallaria.wetalk.ui.devices

/**
 * 编辑弹窗中忽略输入的文本回调，空实现。
 */
internal object EditDeviceDialogTextIgnored : (String) -> Unit {
    override fun invoke(text: String) {
        // no-op
    }
}
