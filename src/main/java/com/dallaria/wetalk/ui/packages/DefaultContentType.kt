/*
 * A content-type function that returns null for every item, so all items share one content type.
 */
package com.dallaria.wetalk.ui.packages

internal object DefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
