/*
 * Loads team and personal usage statistics from DeviceRepository and publishes them as one
 * StatsUiState flow. Each load launches in viewModelScope, sets isLoading, awaits its repository
 * calls in turn, then copies results and error text into the current state.
 */
package com.dallaria.wetalk.ui.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dallaria.wetalk.data.repository.DeviceRepository
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.data.workspace.WorkspaceManager

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class StatsViewModel @Inject constructor(
    private val repository: DeviceRepository,
    private val workspaceManager: WorkspaceManager,
) : ViewModel() {

    /**
     * Starts empty and not loading; exposed read-only through state.
     */
    private val _state = MutableStateFlow(StatsUiState())
    val state: StateFlow<StatsUiState> = _state

    fun loadTeamStats() {
        val ws = workspaceManager.currentWorkspace
        // Only a team workspace whose role is owner or leader proceeds; otherwise state is
        // untouched.
        if (ws !is Workspace.Team || (ws.role != "owner" && ws.role != "leader")) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            val statsResult = repository.getUsageStats()
            // Runs after the stats call returns; a quota failure just leaves storeQuota null.
            val quotaResult = repository.getStoreQuota()
            _state.value = _state.value.copy(
                isLoading = false,
                usageStats = statsResult.getOrNull(),
                storeQuota = quotaResult.getOrNull(),
                storeError = if (statsResult.isFailure) "加载团队统计失败" else null,
            )
        }
    }

    fun loadPersonalStats() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            val result = repository.getPersonalStats()
            // A failure sets personalStats back to null alongside the error message.
            _state.value = _state.value.copy(
                isLoading = false,
                personalStats = result.getOrNull(),
                personalError = if (result.isFailure) "加载个人统计失败" else null,
            )
        }
    }
}
