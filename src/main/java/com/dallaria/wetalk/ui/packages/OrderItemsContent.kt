/*
 * Draws one row of the order list for a given index. It reads the order at that index, wraps the
 * pay and cancel callbacks in per-order handler objects, and passes them to OrderCard.
 */
package com.dallaria.wetalk.ui.packages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dallaria.wetalk.data.model.OrderItem

internal class OrderItemsContent(
    private val items: List<Any?>,
    private val onPayClick: (OrderItem) -> Unit,
    private val onCancelClick: (OrderItem) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Every entry in items must be an OrderItem; any other value, including null, throws
        // ClassCastException.
        val order = items[index] as OrderItem
        // Remembered per order and callback, so the card gets the same handler instance across
        // recompositions until one of them changes.
        val payAction = remember(onPayClick, order) {
            PayOrderAction(
                onPayClick = onPayClick,
                order = order
            )
        }
        val cancelAction = remember(onCancelClick, order) {
            CancelOrderAction(
                onCancelClick = onCancelClick,
                order = order
            )
        }
        OrderCard(
            order = order,
            onPayClick = payAction,
            onCancelClick = cancelAction
        )
    }
}
