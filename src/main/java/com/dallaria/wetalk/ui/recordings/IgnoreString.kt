/*
 * Discards every text change, leaving any read-only field's value unchanged.
 */
package com.dallaria.wetalk.ui.recordings

/** No-op onValueChange callback. */
internal object IgnoreString : (String) -> Unit {
    override fun invoke(value: String) {}
}
