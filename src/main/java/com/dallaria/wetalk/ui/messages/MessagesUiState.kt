/*
 * Immutable snapshot of the inbox: the loaded messages, the unread count the server reports, and
 * the loading flag and error text.
 */
package com.dallaria.wetalk.ui.messages

import com.dallaria.wetalk.data.model.MessageItem

data class MessagesUiState(
    val isLoading: Boolean = false,
    val messages: List<MessageItem> = emptyList(),
    val unreadCount: Int = 0,
    val error: String? = null,
)
