/*
 * Builds the color swatch and the outer shell of the add-device dialog. The swatch turns a hex
 * string into a fill, falling back to silver-grey, and marks the selection with a blue border and
 * a check mark. The dialog keeps only the palette's open or closed flag itself. The caller owns
 * the chosen color, preview number, loading and error values, and learns of changes through the
 * callbacks.
 */
package com.dallaria.wetalk.ui.devices

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.dallaria.wetalk.ui.components.parseDeviceColor
import com.dallaria.wetalk.ui.theme.BluePrimary as bluePrimary
import kotlin.ranges.coerceAtLeast

/**
 * 单个颜色色点。`hex` 能解析时按实色渲染，否则渲染默认银灰色。
 * selected 时画 ✓，方便识别当前选中。
 */
@Composable
private fun DeviceColorSwatch(
    hex: String,
    selected: Boolean,
    size: Dp,
    onClick: () -> Unit,
) {
    val color = parseDeviceColor(hex)
    val fill = color ?: Color(0xFFE5E5EA)  // 默认银灰色
    // One shape serves both clip and border, so the outline follows the same rounded corners as
    // the fill.
    val shape = RoundedCornerShape(8.dp)
    // Clip comes before background and clickable, so both the fill and the press ripple stay
    // inside the rounded corners.
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(fill)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) bluePrimary else Color(0x22000000),
                shape = shape,
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (selected) {
            // 对比度：浅色底色画深，深色底色画白，确保 ✓ 始终可读
            val luminanceLight = fill.luminance() > 0.6f
            // With the default fill 0xFFE5E5EA, luminance is about 0.79, above 0.6, so the check
            // is dark grey; a pure blue fill gives about 0.07, so it is white.
            val tint = if (luminanceLight) Color(0xFF3A3A3C) else Color.White
            // The check is half the swatch size, so a 32dp swatch gets a 16dp icon. A blank hex is
            // announced as the default silver label, and any other value by its hex text.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = if (hex.isBlank()) "默认银色" else hex,
                modifier = Modifier.size(size / 2),
                tint = tint,
            )
        }
    }
}

/**
 * Stateless except for the remembered palette flag, which resets to collapsed whenever the dialog
 * leaves composition.
 */
@Composable
private fun AddDeviceDialog(
    targetLabel: String,
    previewNo: String,
    previewLoading: Boolean,
    previewError: String,
    /**
     * 当前选中的颜色。空串 = "默认实色（银色）"；
     * 非空 = 自定义颜色 hex（#RRGGBB）。
     */
    color: String,
    /** 是否团队范围。 */
    isTeamScope: Boolean,
    /** 所属者名称。 */
    ownerName: String,
    onColorChange: (String) -> Unit,
    onRefreshNo: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // 颜色色板默认折叠
    var colorExpanded by remember { mutableStateOf(false) }
    val configuration = LocalConfiguration.current
    // For a 400dp-wide screen this is 366dp, giving a 183dp preview card. On a 260dp screen, half
    // of 226dp is 113dp, which is raised to the 120dp floor.
    val dialogMaxWidth = configuration.screenWidthDp.dp - 34.dp
    // 预览卡片宽度：对话框可用宽度的一半，至少 120dp
    val previewCardWidth = (dialogMaxWidth / 2).coerceAtLeast(120.dp)
    // A back press or outside tap only calls onDismiss; the dialog stays visible until the caller
    // stops composing it.
    Dialog(onDismissRequest = onDismiss) {
        Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large) {
            // The flag is passed down with a setter, so the content can open or close the palette
            // while the state stays here.
            AddDeviceDialogContent(
                targetLabel = targetLabel,
                previewNo = previewNo,
                previewLoading = previewLoading,
                previewError = previewError,
                color = color,
                isTeamScope = isTeamScope,
                ownerName = ownerName,
                previewCardWidth = previewCardWidth,
                colorExpanded = colorExpanded,
                onColorExpandedChange = { colorExpanded = it },
                onColorChange = onColorChange,
                onRefreshNo = onRefreshNo,
                onDismiss = onDismiss,
                onConfirm = onConfirm,
            )
        }
    }
}
