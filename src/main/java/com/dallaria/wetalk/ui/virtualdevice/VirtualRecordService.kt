/*
 * Formats seconds as HH:MM:SS; for example, 3725 becomes 01:02:05.
 */
package com.dallaria.wetalk.ui.virtualdevice

internal fun formatDuration(sec: Int): String {
    val h = sec / 3600
    val m = (sec % 3600) / 60
    val s = sec % 60
    return "%02d:%02d:%02d".format(h, m, s)
}
