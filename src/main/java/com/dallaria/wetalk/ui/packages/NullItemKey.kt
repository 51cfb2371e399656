/*
 * Supplies a function object that ignores its argument and yields null.
 */
package com.dallaria.wetalk.ui.packages

/** Returns null for every item. */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
