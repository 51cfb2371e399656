/*
 * Advances the shared script index by one and wraps it around the list of recording scripts.
 */
package com.dallaria.wetalk.ui.voiceprints

import androidx.compose.runtime.MutableIntState

internal class VoiceprintRecordDialogNextScript(
    private val scriptIdxDelegate: MutableIntState,
) : () -> Unit {
    override operator fun invoke() {
        // With three scripts, index 2 becomes (2 + 1) % 3 = 0.
        scriptIdxDelegate.intValue = (scriptIdxDelegate.intValue + 1) % RECORDING_SCRIPTS.size
    }
}
