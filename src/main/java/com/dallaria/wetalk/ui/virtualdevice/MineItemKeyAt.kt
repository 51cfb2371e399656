/*
 * Turns a per-item key function into a lookup by index, reading items[index] directly.
 */
package com.dallaria.wetalk.ui.virtualdevice

// Maps a list index to the key of the item at that position.
internal class MineItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
