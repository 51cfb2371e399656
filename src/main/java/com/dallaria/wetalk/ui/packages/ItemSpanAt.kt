/*
 * Turns a per-package span function into an index-based one, passing the grid's span scope through
 * unchanged so the package function can read it.
 */
package com.dallaria.wetalk.ui.packages

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.dallaria.wetalk.data.model.PackageItem

/** Maps a grid index to the span of the package at that position. */
class ItemSpanAt(
    private val span: (LazyGridItemSpanScope, PackageItem) -> GridItemSpan,
    private val items: List<PackageItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items makes the list lookup throw.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
