/*
 * Stateless single object that does nothing when invoked.
 */
package com.dallaria.wetalk.ui.recordings

private object TranscriptionTabNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
