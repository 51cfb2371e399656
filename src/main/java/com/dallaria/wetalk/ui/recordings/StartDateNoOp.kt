/*
 * Text change handler that discards every value it receives.
 */
package com.dallaria.wetalk.ui.recordings

internal object StartDateNoOp : (String) -> Unit {
    override fun invoke(value: String) {}
}
