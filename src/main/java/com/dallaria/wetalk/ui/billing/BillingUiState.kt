/*
 * Holds the billing screen's immutable state: loading flags, summary, fetched items, paging
 * counters and a one-time message.
 */
package com.dallaria.wetalk.ui.billing

import com.dallaria.wetalk.data.model.BillingHistoryItem
import com.dallaria.wetalk.data.model.BillingSummary

data class BillingUiState(
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val summary: BillingSummary? = null,
    val items: List<BillingHistoryItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val error: String? = null,
)
