package com.dallaria.wetalk.ui.trash

import com.dallaria.wetalk.data.model.TrashItem

/**
 * 按下标取列表项内容类型
 */
fun TrashItemContentTypeAt(
    contentType: (TrashItem) -> Any?,
    items: List<TrashItem>
): (Int) -> Any? = { index -> contentType(items[index]) }
