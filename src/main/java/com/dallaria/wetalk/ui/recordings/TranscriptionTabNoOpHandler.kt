/*
 * Stateless single object that accepts an index and a string and ignores both.
 */
package com.dallaria.wetalk.ui.recordings

internal object TranscriptionTabNoOpHandler : (Int, String) -> Unit {
    override fun invoke(index: Int, s: String) {
    }
}
