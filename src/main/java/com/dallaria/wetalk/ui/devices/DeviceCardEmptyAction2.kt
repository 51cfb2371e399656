/*
 * Stateless singleton whose invoke does nothing, so callers get a ready no-op.
 */
package com.dallaria.wetalk.ui.devices

/**
 * DeviceCard 回调参数的默认空实现（第 2 个）。
 */
internal object DeviceCardEmptyAction2 : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
