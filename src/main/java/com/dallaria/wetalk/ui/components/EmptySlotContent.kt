/*
 * Holds one shared empty row-scoped composable lambda that callers can reuse.
 */
package com.dallaria.wetalk.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Shared empty row content for slots that take none. */
internal object EmptySlotContent {
    val row: @Composable RowScope.() -> Unit = {}
}
