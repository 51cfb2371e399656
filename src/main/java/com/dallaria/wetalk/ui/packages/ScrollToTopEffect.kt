/*
 * A suspending action that animates the given list back to its first item.
 */
package com.dallaria.wetalk.ui.packages

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToTopEffect(private val listState: LazyListState) {
    suspend operator fun invoke() {
        listState.animateScrollToItem(0)
    }
}
