/*
 * String callback that accepts any value and does nothing with it.
 */
package com.dallaria.wetalk.ui.recordings

internal object NoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) {

    }
}
