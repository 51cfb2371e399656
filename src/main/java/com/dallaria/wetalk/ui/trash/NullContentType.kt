package com.dallaria.wetalk.ui.trash

import com.dallaria.wetalk.data.model.TrashItem

/**
 * 列表项内容类型（统一为 null）
 */
fun NullContentType(item: TrashItem): Any? = null
