/*
 * A function object that returns an order's id, for use as a per-item key.
 */
package com.dallaria.wetalk.ui.packages

import com.dallaria.wetalk.data.model.OrderItem

internal object OrderIdKey : Function1<OrderItem, Any?> {
    override fun invoke(order: OrderItem): Any? = order.id
}
