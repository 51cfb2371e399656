/*
 * An immutable snapshot of a recording: its phase, device, elapsed time and upload progress.
 */
package com.dallaria.wetalk.ui.virtualdevice

data class VirtualRecordState(
    val state: RecordState = RecordState.STANDBY,
    val deviceNo: String = "",
    val elapsedSec: Int = 0,
    val uploadedSlices: Int = 0,
    val uploading: Boolean = false,
    val uploadingSlice: Int = 0,
    val message: String? = null
)
