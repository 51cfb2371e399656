/*
 * Wraps the stock dropdown trailing icon as a composable slot bound to one shared expanded flag.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TrailingIconSlot(private val expanded: MutableState<Boolean>) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Reading the state here subscribes the slot, so the arrow flips when the menu opens or
        // closes.
        ExposedDropdownMenuDefaults.TrailingIcon(expanded.value)
    }
}
