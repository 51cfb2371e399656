/*
 * Holds six reusable composable lambdas defined once at file level so every caller shares the same
 * instance: two RowScope text labels and four icons.
 */
package com.dallaria.wetalk.ui.gps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver lets these two labels fill row-scoped content slots.
 */
internal val confirmLabel: @Composable RowScope.() -> Unit = { Text("确定") }
internal val cancelLabel: @Composable RowScope.() -> Unit = { Text("取消") }
/**
 * The second Icon argument is the content description that accessibility services read aloud.
 */
internal val backIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, "返回") }
internal val pickDateIcon: @Composable () -> Unit = { Icon(Icons.Default.CalendarMonth, "选择日期") }
internal val zoomInIcon: @Composable () -> Unit = { Icon(Icons.Default.Add, "放大") }
internal val zoomOutIcon: @Composable () -> Unit = { Icon(Icons.Default.Remove, "缩小") }
