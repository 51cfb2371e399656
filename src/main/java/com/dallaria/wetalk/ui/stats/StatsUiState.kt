/*
 * Holds one snapshot of team and personal statistics screen state.
 */
package com.dallaria.wetalk.ui.stats

import com.dallaria.wetalk.data.model.StoreQuota
import com.dallaria.wetalk.data.model.UsageStats

/**
 * Null data fields mean not yet loaded or failed; error fields carry the message.
 */
data class StatsUiState(
    val isLoading: Boolean = false,
    val usageStats: UsageStats? = null,
    val storeQuota: StoreQuota? = null,
    val storeError: String? = null,
    val personalStats: UsageStats? = null,
    val personalError: String? = null,
)
