/*
 * A callback that does nothing, for use wherever a no-argument action is required.
 */
package com.dallaria.wetalk.ui.dailyreport

internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
