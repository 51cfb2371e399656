/*
 * Draws an icon button that calls onBack each time it is clicked.
 */
package com.dallaria.wetalk.ui.billing

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.dallaria.wetalk.ui.theme.ThemeColor

@Composable
internal fun BillingScreenNavIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = ThemeColor.textPrimary)
    }
}
