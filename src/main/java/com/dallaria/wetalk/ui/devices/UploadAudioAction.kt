/*
 * Starts an audio upload by recording the device number in shared state and then opening the file
 * picker.
 */
package com.dallaria.wetalk.ui.devices

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.dallaria.wetalk.data.model.DeviceInfo

/**
 * 触发文件选择：记录要上传的设备编码，并拉起音频文件选择器。
 * device 是当前设备，filePickerLauncher 是文件选择器 Launcher，uploadDeviceNo 是记录待上传设备编码的 State。
 */
internal class UploadAudioAction(
    private val device: DeviceInfo,
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val uploadDeviceNo: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Set before launching: the picker returns only a Uri?, so this state is what links the
        // chosen file to a device.
        uploadDeviceNo.value = device.deviceNo
        filePickerLauncher.launch("audio/*")
    }
}
