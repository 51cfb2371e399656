/*
 * Confirms a pending upload by handing the prepared file part and device number to the ViewModel,
 * then clearing the pending state.
 */
package com.dallaria.wetalk.ui.devices

import androidx.compose.runtime.MutableState
import okhttp3.MultipartBody

/**
 * 提交音频上传：调用 ViewModel.uploadAudio，把已选文件和设备编码交给 ViewModel，然后清空 pendingUpload。
 * viewModel 是上传目标 ViewModel，filePart 是已构建好的 MultipartBody.Part，deviceNo 是目标设备编码，
 * pendingUpload 是记录待上传数据的 State。
 */
internal class UploadPendingAction(
    private val viewModel: DevicesViewModel,
    private val filePart: MultipartBody.Part,
    private val deviceNo: String,
    private val pendingUpload: MutableState<Pair<MultipartBody.Part, String>?>
) : () -> Unit {
    override fun invoke() {
        viewModel.uploadAudio(filePart, deviceNo)
        // Clearing comes last, so the pending value stays set until uploadAudio has been called
        // with the captured part.
        pendingUpload.value = null
    }
}
