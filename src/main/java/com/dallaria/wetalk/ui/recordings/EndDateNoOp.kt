/*
 * Ignores every text change it receives, leaving all state untouched.
 */
package com.dallaria.wetalk.ui.recordings

internal object EndDateNoOp : (String) -> Unit {
    override fun invoke(value: String) {}
}
