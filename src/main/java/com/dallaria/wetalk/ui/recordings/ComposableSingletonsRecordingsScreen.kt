/*
 * The fixed composable slots of the recordings list's intent filter, under the names its pieces
 * (IntentDropdownBox, IntentDropdownContent) call them by: the field label, the two menu entries
 * and the intent entry's icon. The list screen itself lives in RecordingsListScreen.kt, so that
 * the Compose compiler's own holder class for it cannot take this object's JVM name.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dallaria.wetalk.ui.theme.Warning

internal object ComposableSingletons {
    object RecordingsScreenKt {
        val lambda_8: @Composable () -> Unit = { Text("客户意向") }
        val lambda_9: @Composable () -> Unit = { Text("全部客户") }
        val lambda_10: @Composable () -> Unit = { Text("意向客户") }
        val lambda_11: @Composable () -> Unit = { Icon(Icons.Default.Star, contentDescription = null, tint = Warning) }
    }
}
