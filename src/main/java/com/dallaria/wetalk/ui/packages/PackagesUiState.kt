/*
 * Holds one immutable snapshot of the packages screen: the package list, a paged and filtered
 * order list, the progress of creating and paying an order, and an error message.
 */
package com.dallaria.wetalk.ui.packages

import com.dallaria.wetalk.data.model.AppPayParams
import com.dallaria.wetalk.data.model.OrderItem
import com.dallaria.wetalk.data.model.PackageItem

/**
 * Every field has a default, so the no-argument constructor gives the starting state: order paging
 * at page 1 with a total of 0, no flags set, and all nullable order, payment and error fields
 * null.
 */
data class PackagesUiState(
    val isLoading: Boolean = false,
    val packages: List<PackageItem> = emptyList(),
    val orders: List<OrderItem> = emptyList(),
    val ordersTotal: Int = 0,
    val ordersPage: Int = 1,
    val isLoadingOrders: Boolean = false,
    val isCreatingOrder: Boolean = false,
    val createdOrder: OrderItem? = null,
    val payCodeUrl: String? = null,
    val isPaying: Boolean = false,
    val payResultStatus: String? = null,
    val payingOrderId: Int? = null,
    val payParams: AppPayParams? = null,
    val payLaunched: Boolean = false,
    val filterStatus: String = "",
    val filterStartDate: String = "",
    val filterEndDate: String = "",
    val duplicateOrder: OrderItem? = null,
    val showPayDisabledHint: Boolean = false,
    val error: String? = null
)
