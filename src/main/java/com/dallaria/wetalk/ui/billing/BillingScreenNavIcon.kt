/*
 * Draws an icon button that calls onBack each time it is clicked.
 */
package com.dallaria.wetalk.ui.billing

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BillingScreenNavIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {}
}
