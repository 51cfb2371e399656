/*
 * Drives the inbox from MessageRepository: one MessagesUiState in a StateFlow, replaced through
 * copy. loadMessages fetches the list and the unread count; markAsRead and markAllAsRead change
 * the read marks on the server and then in the list held here, so the screen updates without a
 * reload, and ask the server for the unread count again.
 */
package com.dallaria.wetalk.ui.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.model.MessageItem
import com.dallaria.wetalk.data.repository.MessageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MessagesViewModel @Inject constructor(
    private val repository: MessageRepository
) : ViewModel() {

    private val _state = MutableStateFlow(MessagesUiState())
    val state: StateFlow<MessagesUiState> = _state

    fun loadMessages() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            repository.getMessages()
                .onSuccess { resp ->
                    _state.value = _state.value.copy(isLoading = false, messages = resp.items)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(isLoading = false, error = e.message ?: "加载失败")
                }
            loadUnreadCount()
        }
    }

    private suspend fun loadUnreadCount() {
        // A failed count keeps the last one shown; the list itself still reports its own error.
        repository.getUnreadCount().onSuccess { resp ->
            if (resp.success) _state.value = _state.value.copy(unreadCount = resp.count)
        }
    }

    fun markAsRead(message: MessageItem) {
        // Already read: nothing to tell the server.
        if (message.isRead) return
        viewModelScope.launch {
            repository.markAsRead(message.id)
                .onSuccess { resp ->
                    if (resp.success) {
                        _state.value = _state.value.copy(
                            messages = _state.value.messages.map { if (it.id == message.id) it.copy(isRead = true) else it }
                        )
                        loadUnreadCount()
                    }
                }
                .onFailure { e -> _state.value = _state.value.copy(error = e.message ?: "操作失败") }
        }
    }

    fun markAllAsRead() {
        viewModelScope.launch {
            repository.markAllAsRead()
                .onSuccess { resp ->
                    if (resp.success) {
                        _state.value = _state.value.copy(messages = _state.value.messages.map { it.copy(isRead = true) })
                        loadUnreadCount()
                    }
                }
                .onFailure { e -> _state.value = _state.value.copy(error = e.message ?: "操作失败") }
        }
    }
}
