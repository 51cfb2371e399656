/*
 * Builds each list item key by forwarding the index and its item to key.
 */
package com.dallaria.wetalk.ui.recordings

private class ViolationNavItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
