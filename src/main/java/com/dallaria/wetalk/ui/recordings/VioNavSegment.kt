/*
 * Pairs a segment index with its start time and text.
 */
package com.dallaria.wetalk.ui.recordings

internal data class VioNavSegment(
    /** 段落下标 */
    val segIdx: Int,
    /** 该段落的起始时间 */
    val start: Double,
    /** 该段落原文 */
    val text: String,
)
