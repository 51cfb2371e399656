/*
 * Grid key function returning each DeviceInfo's id, so items keep their identity when the list
 * changes.
 */
package com.dallaria.wetalk.ui.devices

import com.dallaria.wetalk.data.model.DeviceInfo

/**
 * LazyVerticalGrid 的 key 选择函数：取 DeviceInfo 的 id 作为列表项唯一标识。
 */
internal object DeviceIdSelector : (DeviceInfo) -> Any {
    override fun invoke(info: DeviceInfo): Any = info.id
}
