/*
 * Flips the shared showSentMessages flag on each call, so two calls restore it.
 */
package com.dallaria.wetalk.ui.messages

import androidx.compose.runtime.MutableState

internal class SendMessageFilterToggle(
    private val showSentMessages: MutableState<Boolean>,
) {
    operator fun invoke() {
        showSentMessages.value = !showSentMessages.value
    }
}
