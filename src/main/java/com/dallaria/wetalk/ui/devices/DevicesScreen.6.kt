/*
 * Builds a device edit dialog whose delete action must pass a second confirmation dialog, plus a
 * helper that reads a content Uri fully into memory and wraps it as a multipart upload part. The
 * edit dialog keeps two pieces of remembered state: the chosen color and whether the confirmation
 * is visible. It passes both, with their setters, into EditDeviceDialogBody, and shows the
 * AlertDialog only while the confirmation flag is true.
 */
package com.dallaria.wetalk.ui.devices

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import com.dallaria.wetalk.data.model.DeviceInfo
import com.dallaria.wetalk.ui.theme.Error as error
import kotlin.io.readBytes
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

@Composable
private fun EditDeviceDialog(
    info: DeviceInfo,
    onDismiss: () -> Unit,
    onConfirm: (String?) -> Unit,
    onDelete: () -> Unit
) {
    // Seeded from info.color once; remember has no key, so a new info passed to the same dialog
    // keeps the earlier selection.
    var selectedColor by remember { mutableStateOf(info.color) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // An isVirtual of 0 marks a physical device; any other value counts as virtual.
    val isPhysical = info.isVirtual == 0

    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large
        ) {
            EditDeviceDialogBody(
                info = info,
                isPhysical = isPhysical,
                selectedColor = selectedColor,
                onColorChange = { selectedColor = it },
                onDismiss = onDismiss,
                onConfirm = onConfirm,
                showDeleteConfirm = showDeleteConfirm,
                onShowDeleteConfirm = { showDeleteConfirm = it }
            )
        }
    }

    // The confirmation is emitted beside the Dialog rather than inside it, so both can be on
    // screen together.
    if (showDeleteConfirm) {
        val dismissDeleteConfirm = remember { { showDeleteConfirm = false } }
        AlertDialog(
            onDismissRequest = dismissDeleteConfirm,
            confirmButton = {
                val confirmDelete = remember(onDelete) { { onDelete(); showDeleteConfirm = false } }
                TextButton(
                    onClick = confirmDelete,
                    colors = ButtonDefaults.textButtonColors(contentColor = error)
                ) {
                    DeleteButtonLabel()
                }
            },
            dismissButton = {
                val dismissConfirm = remember { { showDeleteConfirm = false } }
                TextButton(onClick = dismissConfirm) { CancelButtonLabel() }
            },
            title = { DeleteConfirmTitle() },
            text = { Text("确定要删除设备 ${info.deviceNo} 吗？此操作不可撤销。") }
        )
    }
}

// Builds the "file" upload part, naming it after the content's display name or a timestamped fallback.
private fun uriToMultipartPart(context: android.content.Context, uri: Uri, deviceNo: String): MultipartBody.Part? {
    return try {
        val contentResolver = context.contentResolver
        // Falls back to audio/mpeg when the resolver reports no type for the Uri.
        val mimeType = contentResolver.getType(uri) ?: "audio/mpeg"
        val cursor = contentResolver.query(uri, null, null, null, null)
        // use closes the cursor. A null cursor, an empty result or a missing DISPLAY_NAME column
        // all fall through to the timestamped name.
        val fileName = cursor?.use {
            val nameIndex = it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            if (it.moveToFirst() && nameIndex >= 0) it.getString(nameIndex) else null
        } ?: "audio_${System.currentTimeMillis()}.mp3"

        // A null stream returns null; exceptions while reading are caught below and also give
        // null.
        val inputStream = contentResolver.openInputStream(uri) ?: return null
        // The whole content is held in memory, so the heap cost equals the full file size.
        val bytes = inputStream.readBytes()
        inputStream.close()

        val requestBody = bytes.toRequestBody(mimeType.toMediaType())
        MultipartBody.Part.createFormData("file", fileName, requestBody)
    } catch (e: Exception) {
        null
    }
}
