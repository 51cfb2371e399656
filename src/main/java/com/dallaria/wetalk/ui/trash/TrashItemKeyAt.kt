package com.dallaria.wetalk.ui.trash

import com.dallaria.wetalk.data.model.TrashItem

/**
 * 按下标取列表项主键
 */
fun TrashItemKeyAt(
    key: (TrashItem) -> Any,
    items: List<TrashItem>
): (Int) -> Any = { index -> key(items[index]) }
