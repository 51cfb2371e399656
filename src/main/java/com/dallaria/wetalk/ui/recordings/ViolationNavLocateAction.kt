/*
 * Binds one violation segment to a locate callback and passes its segIdx when invoked.
 */
package com.dallaria.wetalk.ui.recordings

internal class ViolationNavLocateAction(
    private val onLocate: (Int) -> Unit,
    private val segment: VioNavSegment,
) : () -> Unit {
    override fun invoke() {
        onLocate(segment.segIdx)
    }
}
