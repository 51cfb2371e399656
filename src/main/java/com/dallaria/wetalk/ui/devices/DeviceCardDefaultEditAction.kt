/*
 * Stateless singleton whose invoke does nothing, so callers get a ready no-op.
 */
package com.dallaria.wetalk.ui.devices

/**
 * DeviceCard 的 onEdit 参数的默认空实现。
 */
internal object DeviceCardDefaultEditAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
