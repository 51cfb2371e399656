/*
 * Clears confirmStopNo to null and leaves the recording and the picker untouched.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.runtime.MutableState

internal class ClearConfirmStopNo(
    private val confirmStopNo: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        confirmStopNo.value = null
    }
}
