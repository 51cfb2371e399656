/*
 * How many of the user's messages are unread (GET api/messages/unread_count).
 */
package com.dallaria.wetalk.data.model

data class UnreadCountResponse(val success: Boolean = false, val count: Int = 0)
