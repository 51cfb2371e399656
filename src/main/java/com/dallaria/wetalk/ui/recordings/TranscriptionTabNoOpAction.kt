/*
 * Stateless single object that does nothing when invoked.
 */
package com.dallaria.wetalk.ui.recordings

internal object TranscriptionTabNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
