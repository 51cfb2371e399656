/*
 * Draws the icon for voiceprint extraction mode, reading the shared flag so the icon follows every
 * change to it.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ExtractVoiceprintModeIcon(extractVoiceprintMode: MutableState<Boolean>) {
    Icon(
        imageVector = if (extractVoiceprintMode.value) Icons.Default.Close else Icons.Default.RecordVoiceOver,
        contentDescription = if (extractVoiceprintMode.value) "退出提取" else "提取声纹",
    )
}
