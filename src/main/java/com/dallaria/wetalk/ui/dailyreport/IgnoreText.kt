/*
 * Shared no-op String callback that discards every value passed to it.
 */
package com.dallaria.wetalk.ui.dailyreport

internal object IgnoreText : (String) -> Unit {
    override fun invoke(text: String) {
        // intentionally empty
    }
}
