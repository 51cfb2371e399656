/*
 * Adds a clear text button to the top bar that only sets the shared dialog flag to true, leaving
 * the confirmation and clearing to whoever reads that flag.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * 顶部栏"清空"按钮（文本按钮），仅在列表非空时显示
 */
@Composable
fun RowScope.TrashScreenTopBarActions(
    state: State<TrashUiState>,
    showClearDialog: MutableState<Boolean>
) {
    if (state.value.items.isNotEmpty()) {
        // The remembered lambda keeps one click handler across recompositions.
        TextButton(onClick = remember { { showClearDialog.value = true } }) {
            /** 清空 */
            Text(
                text = "清空",
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
