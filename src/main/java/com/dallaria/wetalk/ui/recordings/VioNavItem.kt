/*
 * Holds an indexed category and keyword with its segment list.
 */
package com.dallaria.wetalk.ui.recordings

internal data class VioNavItem(
    val idx: Int,
    val category: String,
    val keyword: String,
    val segs: List<VioNavSegment>,
)
