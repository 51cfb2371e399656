/*
 * Gives every item the same null content type, whatever the item is.
 */
package com.dallaria.wetalk.ui.virtualdevice

// Default content type for list items: none.
internal object MineNoContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
