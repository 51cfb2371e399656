/*
 * Wraps one page of billing records with an optional summary and paging counters.
 */
package com.dallaria.wetalk.data.model

data class BillingHistoryResponse(
    val summary: BillingSummary? = null,
    val items: List<BillingHistoryItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val size: Int = 20
)
