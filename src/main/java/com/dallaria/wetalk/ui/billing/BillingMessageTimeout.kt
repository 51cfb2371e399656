/*
 * Waits 2500 ms and then clears the view model's current message.
 */
package com.dallaria.wetalk.ui.billing

import kotlinx.coroutines.delay

/**
 * This runs inside the caller's coroutine, so cancelling that coroutine during the delay leaves
 * the message in place.
 */
internal suspend fun clearBillingMessageAfterDelay(viewModel: BillingViewModel) {
    delay(2500)
    viewModel.consumeMessage()
}
