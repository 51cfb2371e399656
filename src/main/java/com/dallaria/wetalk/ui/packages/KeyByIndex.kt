/*
 * Turns a per-item key function into an index-based one by passing items[index] to it.
 */
package com.dallaria.wetalk.ui.packages

internal class KeyByIndex(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
