/*
 * Keeps the trash screen's state and runs repository calls that list, restore, permanently delete
 * and clear recordings. Each call launches in viewModelScope and publishes a new TrashUiState that
 * the UI only reads. The three mutations share isBusy as a guard and drop items locally on
 * success.
 */
package com.dallaria.wetalk.ui.trash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.repository.RecordingRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TrashViewModel @Inject constructor(
    private val repository: RecordingRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(TrashUiState())
    val state: StateFlow<TrashUiState> = _state

    fun loadTrash() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            // On success or failure the whole state is rebuilt from defaults, so isLoading, isBusy
            // and any old message reset, and a failure also empties items.
            repository.listTrash()
                .onSuccess { resp ->
                    _state.value = TrashUiState(items = resp.items)
                }
                .onFailure { e ->
                    _state.value = TrashUiState(message = "加载失败: ${e.message}")
                }
        }
    }

    fun restore(eventId: String) {
        // The isBusy check runs before launch, so a second tap while a mutation is running is
        // dropped, not queued.
        if (_state.value.isBusy) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isBusy = true)
            repository.restoreRecording(eventId)
                .onSuccess {
                    // Removes every item with this eventId from the current list; for example,
                    // three items with one match leave two.
                    _state.value = _state.value.copy(
                        items = _state.value.items.filter { it.eventId != eventId },
                        message = "已恢复",
                        isBusy = false,
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(message = "恢复失败: ${e.message}", isBusy = false)
                }
        }
    }

    fun permanentDelete(eventId: String) {
        if (_state.value.isBusy) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isBusy = true)
            repository.permanentDeleteRecording(eventId)
                .onSuccess {
                    _state.value = _state.value.copy(
                        items = _state.value.items.filter { it.eventId != eventId },
                        message = "已彻底删除",
                        isBusy = false,
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(message = "删除失败: ${e.message}", isBusy = false)
                }
        }
    }

    fun clearTrash() {
        // An empty list also returns early, so no clear request is sent when nothing is shown.
        if (_state.value.isBusy || _state.value.items.isEmpty()) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isBusy = true)
            repository.clearTrash()
                .onSuccess {
                    _state.value = _state.value.copy(
                        items = emptyList(),
                        message = "已清空回收站",
                        isBusy = false,
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(message = "清空失败: ${e.message}", isBusy = false)
                }
        }
    }

    /**
     * Sets message to null and leaves the other fields, so the same message is not reported twice
     * once the UI consumes it.
     */
    fun consumeMessage() {
        _state.value = _state.value.copy(message = null)
    }
}
