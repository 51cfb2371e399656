/*
 * Dialog button label chosen by step: the first text when step is 1, as set by
 * GenerateReportAction, and the second text for every other step.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CloseOrCancelLabel(private val step: MutableState<Int>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (step.value == 1) "关闭" else "取消")
    }
}
