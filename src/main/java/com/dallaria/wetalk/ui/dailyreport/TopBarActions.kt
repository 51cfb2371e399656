/*
 * Fills a row-scoped top bar actions slot with an add button that opens the generate dialog
 * through a shared visibility flag.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TopBarActions(
    private val showGenerateDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The button only sets the flag to true, and nothing here sets it back to false.
        IconButton(onClick = { showGenerateDialog.value = true }) {
            Icon(Icons.Default.Add, contentDescription = null)
        }
    }
}
