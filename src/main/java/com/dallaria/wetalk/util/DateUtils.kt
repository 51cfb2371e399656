/*
 * Converts server timestamps of the form yyyy-MM-dd HH:mm:ss into short display strings, renders
 * second counts as minutes and seconds, and builds today's start and end in the server format.
 */
package com.dallaria.wetalk.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    private val serverFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private val displayFormat = SimpleDateFormat("MM/dd HH:mm", Locale.getDefault())
    private val displayFormatWithSeconds = SimpleDateFormat("MM/dd HH:mm:ss", Locale.getDefault())
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    fun formatForDisplay(dateTime: String): String {
        return try {
            // If parsing throws, the catch returns the input unchanged, e.g. "abc" stays "abc".
            val date = serverFormat.parse(dateTime) ?: Date()
            displayFormat.format(date)
        } catch (_: Exception) {
            dateTime
        }
    }

    fun formatForDisplayWithSeconds(dateTime: String): String {
        return try {
            val date = serverFormat.parse(dateTime) ?: Date()
            displayFormatWithSeconds.format(date)
        } catch (_: Exception) {
            dateTime
        }
    }

    fun formatDuration(seconds: Int): String {
        // For example, 125 gives m=2 and s=5, so "2分5秒"; 45 gives "45秒" because a zero minute part
        // is dropped.
        val m = seconds / 60
        val s = seconds % 60
        return "${if (m > 0) "${m}分" else ""}${s}秒"
    }

    fun todayRange(): Pair<String, String> {
        val today = dateFormat.format(Date())
        // Both bounds are inclusive to the second, in the device's local time.
        return "$today 00:00:00" to "$today 23:59:59"
    }
}
