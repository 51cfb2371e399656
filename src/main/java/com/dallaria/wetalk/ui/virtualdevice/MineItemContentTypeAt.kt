/*
 * Turns a per-item content type function into a lookup by index on items.
 */
package com.dallaria.wetalk.ui.virtualdevice

internal class MineItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
