/*
 * Drives a message-composing screen by keeping one immutable SendMessageUiState in a StateFlow and
 * replacing it through copy on every change, so the UI watches a single stream. loadMembers fills
 * the recipient list from the current team workspace, and the setters and selection methods edit
 * the draft. sendMessage checks the draft, posts it, and on success clears it and calls
 * loadSentMessages to refresh the history. Coroutines run in viewModelScope, so they stop when the
 * ViewModel is cleared, and each one copies from the current _state.value when it writes, so
 * overlapping loads keep each other's fields.
 */
package com.dallaria.wetalk.ui.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.data.workspace.WorkspaceManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SendMessageViewModel @Inject constructor(
    private val api: ApiService,
    private val workspaceManager: WorkspaceManager
) : ViewModel() {

    private val _state = MutableStateFlow(SendMessageUiState())
    val state: StateFlow<SendMessageUiState> = _state

    fun loadMembers() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            try {
                val workspace = workspaceManager.currentWorkspace as? Workspace.Team
                val teamId = workspace?.teamId?.toInt() ?: 0
                // A workspace that is not a team, a null teamId or an id of zero or less gives an
                // empty member list and skips the network call.
                if (teamId <= 0) {
                    _state.value = _state.value.copy(isLoading = false, members = emptyList())
                    return@launch
                }
                val resp = api.getTeamMembers(teamId)
                if (resp.success) {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        // Members without a valid user id are skipped
                        members = resp.members.mapNotNull {
                            // Each member becomes a pair of user id and display name, and an empty
                            // nickname falls back to the phone. selectAllMembers and the selection
                            // logic use the pair's first value as the id.
                            if (it.userId <= 0) null else it.userId to (it.nickname.ifEmpty { it.phone })
                        }
                    )
                } else {
                    // The previously loaded member list stays in place; only the error is set.
                    _state.value = _state.value.copy(isLoading = false, error = "加载成员失败")
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(isLoading = false, error = "加载成员失败")
            }
        }
    }

    fun loadSentMessages() {
        viewModelScope.launch {
            try {
                val resp = api.getSentMessages()
                // Only sentMessages is replaced, so a failed load leaves the earlier history
                // untouched.
                _state.value = _state.value.copy(sentMessages = resp.items)
            } catch (_: Exception) {
                // 记录失败不影响主流程
            }
        }
    }

    fun updateTargetType(type: String) {
        _state.value = _state.value.copy(targetType = type)
    }

    fun toggleMember(userId: Int) {
        // The change is made on a copy, so the set held by the old state object is never mutated.
        val selected = _state.value.selectedMemberIds.toMutableSet()
        if (selected.contains(userId)) selected.remove(userId) else selected.add(userId)
        _state.value = _state.value.copy(selectedMemberIds = selected)
    }

    fun selectAllMembers() {
        // With no members loaded, this selects nothing.
        _state.value = _state.value.copy(selectedMemberIds = _state.value.members.map { it.first }.toSet())
    }

    fun clearMemberSelection() {
        _state.value = _state.value.copy(selectedMemberIds = emptySet())
    }

    fun updateTitle(title: String) { _state.value = _state.value.copy(title = title) }
    fun updateContent(content: String) { _state.value = _state.value.copy(content = content) }
    fun updateMessageType(type: String) { _state.value = _state.value.copy(messageType = type) }

    fun sendMessage() {
        // This snapshot is both checked and used for the request body, so text edited while the
        // request is in flight is not sent. Only the first failing check is reported: title, then
        // content, then selection.
        val s = _state.value
        if (s.title.isBlank()) {
            _state.value = s.copy(error = "消息标题不能为空")
            return
        }
        if (s.content.isBlank()) {
            _state.value = s.copy(error = "消息内容不能为空")
            return
        }
        // Only the "selected" target requires recipients. Other target types send
        // selectedMemberIds as they stand, possibly empty.
        if (s.targetType == "selected" && s.selectedMemberIds.isEmpty()) {
            _state.value = s.copy(error = "请选择接收消息的成员")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isSending = true, error = null)
            try {
                val body = mapOf(
                    "target_type" to s.targetType,
                    "user_ids" to s.selectedMemberIds.toList(),
                    "title" to s.title,
                    "content" to s.content,
                    "message_type" to s.messageType
                )
                val resp = api.sendMessages(body)
                if (resp.success) {
                    // The title, content and selection are reset, while targetType and messageType
                    // are kept for the next message.
                    _state.value = _state.value.copy(
                        isSending = false,
                        successMessage = resp.message.ifEmpty { "消息已发送 (${resp.count}人)" },
                        title = "",
                        content = "",
                        selectedMemberIds = emptySet()
                    )
                    // The sent history is refreshed only after a successful send.
                    loadSentMessages()
                } else {
                    _state.value = _state.value.copy(isSending = false, error = resp.message.ifEmpty { "发送失败" })
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(isSending = false, error = "网络错误: ${e.message}")
            }
        }
    }

    fun clearSuccess() { _state.value = _state.value.copy(successMessage = null) }
    fun clearError() { _state.value = _state.value.copy(error = null) }
}
