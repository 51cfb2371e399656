package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

// 关闭时退出声纹提取模式
internal fun extractVoiceprintDismiss(
    extractVoiceprintMode: MutableState<Boolean>
): () -> Unit = {
    extractVoiceprintMode.value = false
}
