package com.dallaria.wetalk.ui.trash

import com.dallaria.wetalk.data.model.TrashItem

/**
 * 列表项主键
 */
fun TrashItemKey(item: TrashItem) = item.eventId
