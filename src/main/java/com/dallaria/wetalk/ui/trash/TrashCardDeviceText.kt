/*
 * Shows a trash item's device number as one compact line of blue text, or a fixed placeholder
 * label when it is blank.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallaria.wetalk.data.model.TrashItem
import com.dallaria.wetalk.ui.theme.BluePrimary

/**
 * 设备号紧凑信息（单行）。
 */
@Composable
fun TrashCardDeviceText(
    item: TrashItem,
) {
    val deviceNo = item.deviceNo
    // Empty and whitespace-only numbers both get the placeholder.
    val displayDevice = if (deviceNo.isNotBlank()) {
        deviceNo
    } else {
        "未知设备"
    }
    // With softWrap off and maxLines 1, a long number stays on one line and ends in an ellipsis.
    Text(
        text = displayDevice,
        color = BluePrimary,
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 7.dp, vertical = 1.dp),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        softWrap = false
    )
}
