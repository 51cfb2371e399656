/*
 * Flips the shared extract-voiceprint-mode flag, so successive calls enter and leave that mode in
 * turn.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class ToggleExtractVoiceprintModeAction(private val extractVoiceprintMode: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        extractVoiceprintMode.value = !extractVoiceprintMode.value
    }
}
