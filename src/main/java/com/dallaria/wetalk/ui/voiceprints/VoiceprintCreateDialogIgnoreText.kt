/*
 * A text-change callback that discards every value it is given.
 */
package com.dallaria.wetalk.ui.voiceprints

internal object VoiceprintCreateDialogIgnoreText : Function1<String, Unit> {
    override fun invoke(value: String) {
        // input is ignored
    }
}
