/*
 * Turns a per-package key function into an index-based lookup over a fixed list.
 */
package com.dallaria.wetalk.ui.packages

import com.dallaria.wetalk.data.model.PackageItem

/** Maps a grid index to the key of the package at that position. */
class ItemKeyAt(
    private val key: (PackageItem) -> Any,
    private val items: List<PackageItem>,
) : (Int) -> Any {
    /**
     * An index outside items makes the list lookup throw.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
