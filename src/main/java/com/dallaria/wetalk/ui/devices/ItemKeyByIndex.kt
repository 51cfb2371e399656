/*
 * Adapts an item-based key function to the grid's index-based form through items[i]; an
 * out-of-range index throws.
 */
package com.dallaria.wetalk.ui.devices

/**
 * 把 key(item) 包了一层的按索引 key 提供者，用于 LazyVerticalGrid 每个位置项的唯一标识
 * key 是按列表项取 key 的回调，items[index] 是对应的列表项
 */
class ItemKeyByIndex(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
