/*
 * Cancels a pending upload by setting the shared state to null, without calling the ViewModel, so
 * nothing is sent.
 */
package com.dallaria.wetalk.ui.devices

import androidx.compose.runtime.MutableState
import okhttp3.MultipartBody

/**
 * 取消音频上传：把 pendingUpload 置为 null。
 * pendingUpload 是记录待上传数据的 MutableState。
 */
internal class ClearPendingUploadAction(
    private val pendingUpload: MutableState<Pair<MultipartBody.Part, String>?>
) : () -> Unit {
    override fun invoke() {
        pendingUpload.value = null
    }
}
