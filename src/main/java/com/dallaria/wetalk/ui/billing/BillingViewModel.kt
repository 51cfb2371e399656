/*
 * Holds the billing history screen's state as one StateFlow, filled page by page from the
 * repository. Construction calls load(), which fetches page one and replaces the whole state.
 * loadMore() then appends the next page to the items already held. Both paths set a loading flag
 * before fetching and return early while a matching fetch runs. On failure the existing data stays
 * and only an error text is set, which the UI clears through consumeMessage().
 */
package com.dallaria.wetalk.ui.billing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.repository.RecordingRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class BillingViewModel @Inject constructor(
    private val repository: RecordingRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(BillingUiState())
    val state: StateFlow<BillingUiState> = _state

    /**
     * Sent with every request; the end of paging is decided by comparing the item count with the
     * server total, not by this size.
     */
    private val pageSize = 20

    init { load() }

    fun load() {
        // Only isLoading is checked, so a first-page fetch can start while loadMore is still
        // running.
        if (_state.value.isLoading) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            repository.getBillingHistory(1, pageSize)
                .onSuccess { resp ->
                    // Builds a fresh state rather than copying, so earlier items, page and error
                    // are dropped; with 20 items and a total of 45, hasMore is true.
                    _state.value = BillingUiState(
                        isLoading = false,
                        summary = resp.summary,
                        items = resp.items,
                        total = resp.total,
                        page = 1,
                        hasMore = resp.items.size < resp.total,
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(isLoading = false, error = "加载失败: ${it.message}")
                }
        }
    }

    fun loadMore() {
        val cur = _state.value
        if (cur.isLoading || cur.isLoadingMore || !cur.hasMore) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoadingMore = true)
            repository.getBillingHistory(cur.page + 1, pageSize)
                .onSuccess { resp ->
                    val merged = cur.items + resp.items
                    _state.value = _state.value.copy(
                        isLoadingMore = false,
                        items = merged,
                        total = resp.total,
                        page = resp.page,
                        hasMore = merged.size < resp.total,
                        summary = resp.summary ?: cur.summary,
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(isLoadingMore = false, error = "加载失败: ${it.message}")
                }
        }
    }

    fun consumeMessage() {
        // Clears only the error once it has been shown, leaving data and paging untouched.
        _state.value = _state.value.copy(error = null)
    }
}
