/*
 * Accepts an index and a string and does nothing with either.
 */
package com.dallaria.wetalk.ui.recordings

internal object SegmentsListNoOp : (Int, String) -> Unit {
    override fun invoke(index: Int, s: String) {
    }
}
