/*
 * Holds an indexed category and keyword with its segment list.
 */
package com.dallaria.wetalk.ui.recordings

internal data class VioNavItem(
    val idx: Int,
    val category: String,
    val keyword: String,
    val segs: List<VioNavSegment>,
) {
    /** The card's text: the segments that hold the keyword, as the transcript has them. */
    val text: String get() = segs.joinToString(" … ") { it.text }
    /** The card's hits: this item's one keyword under its category. */
    val hits: List<VioPattern> get() = listOf(VioPattern(category, keyword))
}
