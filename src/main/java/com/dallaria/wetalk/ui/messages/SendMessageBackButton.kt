/*
 * Renders a back-arrow icon button that runs the caller's onBack lambda when tapped.
 */
package com.dallaria.wetalk.ui.messages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class SendMessageBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // onBack is passed straight through, so each tap calls it once.
        IconButton(onClick = onBack) {
            Icon(Icons.Default.ArrowBack, "返回")
        }
    }
}
