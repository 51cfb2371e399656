/*
 * Index-based contentType adapter that returns whatever contentType gives for items[i], null
 * included.
 */
package com.dallaria.wetalk.ui.devices

/**
 * 把 contentType(item) 包了一层的按索引内容类型提供者，用于 LazyVerticalGrid 每个位置的内容类型标识
 * contentType 是按列表项取内容类型的回调，items[i] 是当前位置的列表项
 */
class ContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
