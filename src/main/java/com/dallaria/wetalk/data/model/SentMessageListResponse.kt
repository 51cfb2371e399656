/*
 * One page of sent message items with a total count; the page number defaults to 1.
 */
package com.dallaria.wetalk.data.model

data class SentMessageListResponse(
    val items: List<SentMessageItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
)
