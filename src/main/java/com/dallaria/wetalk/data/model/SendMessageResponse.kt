/*
 * Send result that reports success, a message and an integer count that defaults to zero.
 */
package com.dallaria.wetalk.data.model

data class SendMessageResponse(
    val success: Boolean = false,
    val message: String = "",
    val count: Int = 0
)
