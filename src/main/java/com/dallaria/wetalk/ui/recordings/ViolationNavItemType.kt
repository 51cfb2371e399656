/*
 * Gives every list item a null content type. An out-of-range index throws before null is returned.
 */
package com.dallaria.wetalk.ui.recordings

private class ViolationNavItemType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items carry no content type; the lookup only checks the index.
        items[index]
        return null
    }
}
