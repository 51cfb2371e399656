/*
 * Stateless singleton that does nothing; one shared instance serves every caller.
 */
package com.dallaria.wetalk.ui.devices

/**
 * DeviceCard 回调参数的默认空实现（第 1 个）。
 */
internal object DeviceCardEmptyAction1 : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
