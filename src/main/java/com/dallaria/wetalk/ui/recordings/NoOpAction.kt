/*
 * Shared singleton callback that does nothing, for slots that require a handler.
 */
package com.dallaria.wetalk.ui.recordings

/** No-op callback used in the member dropdown. */
internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
