/*
 * Shared stateless object that ignores every invocation and has no side effects.
 */
package com.dallaria.wetalk.ui.devices

/**
 * DeviceCard 回调参数的默认空实现（第 3 个）。
 */
internal object DeviceCardEmptyAction3 : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
