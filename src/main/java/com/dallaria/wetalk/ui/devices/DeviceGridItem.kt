/*
 * Renders one grid cell as a DeviceCard and builds its click, edit and upload callbacks from the
 * item at the given index. Every cell shares the list, the callbacks, the ViewModel, the picker
 * launcher and the upload state; only the device changes from call to call.
 */
package com.dallaria.wetalk.ui.devices

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dallaria.wetalk.data.model.DeviceInfo

class DeviceGridItem(
    private val items: List<Any>,
    private val onDeviceMap: (String) -> Unit,
    private val viewModel: DevicesViewModel,
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val uploadDeviceNo: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Unchecked cast: every entry in items must be a DeviceInfo, or this throws
        // ClassCastException.
        val device = items[index] as DeviceInfo
        // Keyed on onDeviceMap and device, so the click action survives recomposition and is
        // rebuilt only when one of them changes.
        val selectDeviceNoAction = remember(onDeviceMap, device) {
            SelectDeviceNoAction(onDeviceMap, device)
        }
        // Unlike the remembered click action, the edit and upload actions are created again on
        // every recomposition.
        val openEditDialogAction = OpenEditDialogAction(viewModel, device)
        val uploadAudioAction = UploadAudioAction(device, filePickerLauncher, uploadDeviceNo)

        DeviceCard(
            device = device,
            onMap = selectDeviceNoAction,
            onEdit = openEditDialogAction,
            onUpload = uploadAudioAction
        )
    }
}
