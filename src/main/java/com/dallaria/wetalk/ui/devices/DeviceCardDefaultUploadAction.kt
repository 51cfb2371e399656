/*
 * Shared stateless object that ignores every invocation and has no side effects.
 */
package com.dallaria.wetalk.ui.devices

/**
 * DeviceCard 的 onUpload 参数的默认空实现。
 */
internal object DeviceCardDefaultUploadAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
