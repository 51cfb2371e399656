/*
 * The fixed composable slots of the recording detail's voiceprint dialog, under the names its
 * pieces (MemberFieldContent, MemberMenuContent, WarningRowContent) call them by: the member
 * field's label, the empty member menu's placeholder and the warning row's update button text.
 * The detail screen itself lives in RecordingDetailView.kt, so that the Compose compiler's own
 * holder class for it cannot take this object's JVM name.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$RecordingDetailScreenKt` {
    val `lambda-15`: @Composable () -> Unit = { Text("选择成员") }
    val `lambda-16`: @Composable () -> Unit = { Text("暂无可选成员") }
    val `lambda-17`: @Composable RowScope.() -> Unit = { Text("更新声纹") }
}
