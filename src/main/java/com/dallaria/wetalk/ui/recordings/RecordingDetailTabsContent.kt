/*
 * Draws two tabs that share one selected-index state, each highlighted when the index matches its
 * own value; picking the second tab also turns on the voiceprint-extraction flag.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// 标签页内容
@Composable
internal fun RecordingDetailTabsContent(
    selectedTab: MutableIntState,
    extractVoiceprintMode: MutableState<Boolean>
) {
    // Selecting index 0 leaves the extraction flag unchanged, so moving back here does not turn
    // extraction mode off.
    Tab(
        selected = selectedTab.intValue == 0,
        onClick = { 
            selectedTab.intValue = 0
        },
        text = { Text("分段详情") }
    )
    // Every click sets index 1 and sets the flag to true, even if this tab is already selected.
    Tab(
        selected = selectedTab.intValue == 1,
        onClick = { 
            selectedTab.intValue = 1
            extractVoiceprintMode.value = true
        },
        text = { Text("说话人") }
    )
}
