/*
 * Marks a popUpTo so that popped destinations keep saved state.
 */
package com.dallaria.wetalk

import androidx.navigation.PopUpToBuilder

internal object PopUpToSaveState : (PopUpToBuilder) -> Unit {
    override fun invoke(options: PopUpToBuilder) {
        options.saveState = true
    }
}
