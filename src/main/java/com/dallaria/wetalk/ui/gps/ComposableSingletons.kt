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
internal val lambda1: @Composable RowScope.() -> Unit = { Text("确定") }
internal val lambda2: @Composable RowScope.() -> Unit = { Text("取消") }
/**
 * The second Icon argument is the content description that accessibility services read aloud.
 */
internal val lambda3: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, "返回") }
internal val lambda4: @Composable () -> Unit = { Icon(Icons.Default.CalendarMonth, "选择日期") }
internal val lambda5: @Composable () -> Unit = { Icon(Icons.Default.Add, "放大") }
internal val lambda6: @Composable () -> Unit = { Icon(Icons.Default.Remove, "缩小") }
