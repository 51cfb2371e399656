/*
 * Shows an update prompt as a Material 3 alert dialog built from an UpdateInfo, and returns the
 * user's choice through the onLater and onUpdate callbacks. When info.force is set, the dismiss
 * button is hidden and outside taps or back presses are ignored, so the update button is the only
 * action left.
 */
package com.dallaria.wetalk.ui.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AppUpdateDialog(
    info: UpdateInfo,
    onLater: () -> Unit,
    onUpdate: () -> Unit
) {
    AlertDialog(
        onDismissRequest = { if (!info.force) onLater() },
        confirmButton = {
            Button(onClick = onUpdate, enabled = info.hasUpdate) {
                Text("立即更新")
            }
        },
        dismissButton = {
            if (!info.force) {
                TextButton(onClick = onLater) { Text("稍后") }
            }
        },
        title = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = "发现新版本 ${info.versionName.orEmpty()}".trim(),
                    style = MaterialTheme.typography.titleLarge
                )
                // The size line is left out when the size text is null, empty or only whitespace.
                if (!info.packageSizeText.isNullOrBlank()) {
                    Text(
                        text = "包大小 ${info.packageSizeText}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Blank notes are replaced by a fixed fallback message.
                val notes = info.releaseNotes.ifBlank { "本次版本包含问题修复与体验优化。" }
                // Each newline starts its own Text, so "a\nb" shows as two rows spaced 6dp apart.
                // An empty line still adds an empty row.
                notes.split('\n').forEach { line ->
                    Text(text = line, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    )
}
