/*
 * Row-scoped composable slot for a button, showing a fixed label captured at construction.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class GenerateLabelContent(private val generateLabel: String) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(generateLabel)
    }
}
