/*
 * Shows a Material 3 alert for an available update, built from an AppVersionResponse, where the
 * force flag decides whether the user may back out. The download button is always offered. Both
 * ways to close the dialog, the back or outside-tap request and the secondary button, exist only
 * when force is false, so a forced dialog stays up until the caller stops composing it.
 *
 * A second form shows the prompt from an UpdateInfo and returns the user's choice through the
 * onLater and onUpdate callbacks. When info.force is set, the dismiss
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallaria.wetalk.data.model.AppVersionResponse
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.ThemeColor

/**
 * Holds no state of its own: visibility depends on whether the caller composes it, and onDownload
 * does not close it by itself.
 */
@Composable
fun AppUpdateDialog(
    info: AppVersionResponse,
    onDismiss: () -> Unit,
    onDownload: () -> Unit
) {
    // Back presses and outside taps reach onDismiss only for optional updates; when force is true
    // they are swallowed.
    AlertDialog(
        onDismissRequest = { if (!info.force) onDismiss() },
        title = {
            Text(
                text = if (info.versionName.isNotBlank()) "发现新版本 ${info.versionName}" else "发现新版本",
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Blank or whitespace-only notes are skipped, so the 8dp column spacing adds no
                // empty gap.
                if (info.notes.isNotBlank()) {
                    Text(info.notes, fontSize = 13.sp)
                }
                Text(
                    "当前版本：1.1.0",
                    fontSize = 12.sp,
                    color = ThemeColor.textSecondary
                )
                // The warning appears only for forced updates, matching the missing dismiss button
                // below.
                if (info.force) {
                    Text(
                        "该版本为必须更新，安装完成后才能继续使用",
                        fontSize = 12.sp,
                        color = Error
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onDownload,
                modifier = Modifier.fillMaxWidth()
            ) { Text("立即更新") }
        },
        // A forced update offers no way to postpone
        dismissButton = if (info.force) null else {
            { TextButton(onClick = onDismiss) { Text("稍后再说") } }
        }
    )
}

/** What the second form of the prompt shows; the app's update check yields AppVersionResponse. */
internal data class UpdateInfo(
    val versionName: String?,
    val packageSizeText: String?,
    val releaseNotes: String,
    val force: Boolean,
    val hasUpdate: Boolean,
)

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
