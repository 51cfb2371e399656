/*
 * Maps every item to null, giving all grid items the same content type.
 */
package com.dallaria.wetalk.ui.devices

/** items 默认的 contentType 函数，对任意项返回 null */
object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
