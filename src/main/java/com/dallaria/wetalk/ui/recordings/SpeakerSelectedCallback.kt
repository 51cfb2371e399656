package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// 选中说话人后记录分段与说话人，并打开提取对话框
internal fun speakerSelectedCallback(
    extractSegmentIndex: MutableIntState,
    extractSpeakerId: MutableState<String>,
    extractDialogVisible: MutableState<Boolean>
): (Int, String) -> Unit = { segIndex, speakerId ->
    extractSegmentIndex.intValue = segIndex
    extractSpeakerId.value = speakerId
    extractDialogVisible.value = true
}
