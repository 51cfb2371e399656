/*
 * Closes the violation navigation panel by setting its shared open flag to false.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

internal class VioNavDismissAction(private val vioNavOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        vioNavOpen.value = false
    }
}
