/*
 * The dialog for recording a voiceprint sample in the app: a passage to read aloud (换一段 moves
 * to the next), start and stop, then a preview player of the take with 重录 and 上传; 取消 drops
 * the take. The microphone permission is asked for before the dialog opens.
 */
package com.dallaria.wetalk.ui.voiceprints

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.dallaria.wetalk.ui.theme.ThemeColor

/** recordedFileUri is the finished take of this role, or null while there is none. */
@Composable
internal fun VoiceprintRecordDialog(
    roleName: String,
    isRecording: Boolean,
    recordedFileUri: Uri?,
    isUploading: Boolean,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onRedo: () -> Unit,
    onUpload: () -> Unit,
    onCancel: () -> Unit,
) {
    val scriptIdx = remember { mutableIntStateOf(0) }
    val previewUri = remember { mutableStateOf<Uri?>(null) }
    LaunchedEffect(recordedFileUri) { previewUri.value = recordedFileUri }
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text("录制声纹 · $roleName") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("请在安静环境中朗读以下文字：", color = ThemeColor.textSecondary, style = MaterialTheme.typography.bodySmall)
                Text(RECORDING_SCRIPTS[scriptIdx.intValue], style = MaterialTheme.typography.bodyLarge)
                if (!isRecording && previewUri.value == null) {
                    TextButton(onClick = VoiceprintRecordDialogNextScript(scriptIdx)) { Text("换一段") }
                }
                val uri = previewUri.value
                when {
                    isRecording -> Button(onClick = onStop, modifier = Modifier.fillMaxWidth()) { Text("停止录音") }
                    uri != null -> PreviewPlayer(uri)
                    else -> Button(onClick = onStart, modifier = Modifier.fillMaxWidth()) { Text("开始录音") }
                }
            }
        },
        confirmButton = {
            if (previewUri.value != null && !isRecording) {
                TextButton(onClick = onUpload, enabled = !isUploading) { Text("上传") }
            }
        },
        dismissButton = {
            if (previewUri.value != null && !isRecording) {
                TextButton(onClick = VoiceprintRecordDialogRedo(onRedo, previewUri)) { Text("重录") }
            }
            TextButton(onClick = onCancel) { Text("取消") }
        },
    )
}

/** A player of the take, released when the preview goes away. */
@Composable
private fun PreviewPlayer(uri: Uri) {
    val context = LocalContext.current
    val previewPlayer = remember { ExoPlayer.Builder(context).build() }
    DisposableEffect(previewPlayer) { VoiceprintRecordDialogDisposable(previewPlayer) }
    LaunchedEffect(uri) {
        previewPlayer.setMediaItem(MediaItem.fromUri(uri))
        previewPlayer.prepare()
    }
    AndroidView(factory = VoiceprintRecordDialogPlayerView(previewPlayer), modifier = Modifier.fillMaxWidth())
}
