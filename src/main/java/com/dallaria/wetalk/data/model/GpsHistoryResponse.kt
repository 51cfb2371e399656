/*
 * Wraps a list of GpsHistoryItem records; a missing data key gives an empty list.
 */
package com.dallaria.wetalk.data.model

data class GpsHistoryResponse(
    val success: Boolean = false,
    val data: List<GpsHistoryItem> = emptyList()
)
