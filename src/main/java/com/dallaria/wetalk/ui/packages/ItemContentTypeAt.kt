/*
 * Turns a per-package content-type function into an index-based lookup, returning a null result as
 * it is.
 */
package com.dallaria.wetalk.ui.packages

import com.dallaria.wetalk.data.model.PackageItem

/** Maps a grid index to the content type of the package at that position. */
class ItemContentTypeAt(
    private val contentType: (PackageItem) -> Any?,
    private val items: List<PackageItem>,
) : (Int) -> Any? {
    /**
     * The index must lie within items.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
