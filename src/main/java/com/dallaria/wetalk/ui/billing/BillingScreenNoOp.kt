/*
 * A single shared function object that does nothing when invoked, for use as a no-argument
 * callback.
 */
package com.dallaria.wetalk.ui.billing

internal object BillingScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
