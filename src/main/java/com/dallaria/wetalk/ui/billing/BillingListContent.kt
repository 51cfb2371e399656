/*
 * Fills a lazy list with one card per billing item from the observed UI state. Composing the last
 * row starts loading the next page while more pages exist. An extra row is appended while a page
 * is loading.
 */
package com.dallaria.wetalk.ui.billing

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State

internal class BillingListContent(
    private val state: State<BillingUiState>,
    private val viewModel: BillingViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val items = state.value.items
        // Each row is keyed by eventId, and lazy list keys must be unique, so two items sharing an
        // eventId would clash.
        lazyColumn.items(
            count = items.size,
            key = { items[it].eventId },
            contentType = { null },
        ) { index ->
            val item = items[index]
            BillingItemCard(item)
            // Reaching the last item requests the next page while more are available.
            if (index == state.value.items.lastIndex && state.value.hasMore) {
                // LaunchedEffect(Unit) runs once each time this last row enters composition, not
                // on every recomposition.
                LaunchedEffect(Unit) { viewModel.loadMore() }
            }
        }
        // This extra row has no content and is present only while isLoadingMore is true.
        if (state.value.isLoadingMore) {
            lazyColumn.item { }
        }
    }
}
