/*
 * One page of messages with total count, page number and page size.
 */
package com.dallaria.wetalk.data.model

data class MessageListResponse(
    val items: List<MessageItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val size: Int = 50,
)
