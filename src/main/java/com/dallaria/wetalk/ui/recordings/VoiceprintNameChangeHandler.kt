/*
 * Text-change callback that writes each new value straight into the shared name state.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class VoiceprintNameChangeHandler(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        this.name.value = value
    }
}
