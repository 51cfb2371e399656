/*
 * Stateless singleton that does nothing; one shared instance serves every caller.
 */
package com.dallaria.wetalk.ui.devices

/**
 * DeviceCard 的 onMap 参数的默认空实现。
 */
internal object DeviceCardDefaultMapAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
