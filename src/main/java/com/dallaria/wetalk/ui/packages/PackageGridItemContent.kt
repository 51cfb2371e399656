/*
 * Draws the package card for a grid index and sends that card's buy click to the given handler
 * along with its package.
 */
package com.dallaria.wetalk.ui.packages

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.dallaria.wetalk.data.model.PackageItem

/** Renders the package card at a grid index, forwarding its buy click. */
class PackageGridItemContent(
    private val items: List<PackageItem>,
    private val onBuyClick: (PackageItem) -> Unit,
) {
    // A plain composable operator rather than a @Composable function supertype: the Compose
    // compiler gives composable lambdas extra parameters that a class can't implement.
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Read once, so the click handler receives the same package the card shows.
        val item = items[index]
        PackageCard(item) { onBuyClick(item) }
    }
}
