/*
 * Callback that hides the intent picker by setting its shared visibility state to false.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class IntentPickerDismiss(
    private val showIntentPickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setIntentPickerVisible(showIntentPickerDelegate, false)
    }
}
