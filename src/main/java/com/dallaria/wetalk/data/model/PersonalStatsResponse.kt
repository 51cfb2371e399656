/*
 * Wraps usage statistics with a success flag; data is null when absent.
 */
package com.dallaria.wetalk.data.model

data class PersonalStatsResponse(
    val success: Boolean = false,
    val data: UsageStats? = null,
    val message: String = ""
)
