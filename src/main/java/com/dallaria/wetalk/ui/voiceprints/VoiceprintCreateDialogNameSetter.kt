/*
 * Text-change callback that copies each new value straight into the shared name state.
 */
package com.dallaria.wetalk.ui.voiceprints

import androidx.compose.runtime.MutableState

internal class VoiceprintCreateDialogNameSetter(
    private val nameDelegate: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        nameDelegate.value = value
    }
}
