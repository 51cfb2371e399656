/*
 * Turns an item-based span function into the index-based form LazyVerticalGrid expects, looking up
 * each index in items.
 */
package com.dallaria.wetalk.ui.devices

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * 把 span(scope, item) 包了一层的按索引跨度提供者，用于 LazyVerticalGrid 每个位置的列跨度
 * span 是 (LazyGridItemSpanScope, item) -> GridItemSpan 的回调，items[i] 是当前位置的列表项
 */
class GridSpanByIndex(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope is passed through unchanged so span can read values such as maxLineSpan; for
     * example, index 2 calls span(scope, items[2]).
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, items[i])
}
