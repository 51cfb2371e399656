/*
 * Immutable snapshot of the send-message form, covering loading and sending flags, sent history,
 * member choices, draft text and nullable success or error text.
 */
package com.dallaria.wetalk.ui.messages

import com.dallaria.wetalk.data.model.SentMessageItem

/**
 * Defaults describe an idle, empty form with targetType "all" and messageType "system". Because
 * selectedMemberIds is a Set, it never holds duplicate ids.
 */
data class SendMessageUiState(
    val isLoading: Boolean = false,
    val isSending: Boolean = false,
    val sentMessages: List<SentMessageItem> = emptyList(),
    val members: List<Pair<Int, String>> = emptyList(),
    val selectedMemberIds: Set<Int> = emptySet(),
    val targetType: String = "all",
    val title: String = "",
    val content: String = "",
    val messageType: String = "system",
    val successMessage: String? = null,
    val error: String? = null
)
