/*
 * Binds one order to the cancel callback so it can serve as a no-argument click handler.
 */
package com.dallaria.wetalk.ui.packages

import com.dallaria.wetalk.data.model.OrderItem

internal class CancelOrderAction(
    private val onCancelClick: (OrderItem) -> Unit,
    private val order: OrderItem
) : Function0<Unit> {
    override fun invoke() = onCancelClick(order)
}
