/*
 * Draws two decorations for device cards with Compose: a canvas glyph of a device (rounded body
 * outline, screen outline and a filled dot), laid out as fractions of the canvas so it scales with
 * its size, and a drawBehind modifier that paints a brushed-metal finish. The modifier always
 * draws stripes and a top brightening; only a positive depth adds the edge highlight, dark rims
 * and inner vignettes, each alpha growing linearly with depth.
 */
package com.dallaria.wetalk.ui.devices

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.dallaria.wetalk.ui.theme.LightCardBackground as lightCardBackground

/** 设备造型轮廓（机身 + 屏 + 圆点）。 */
@Composable
private fun DeviceBodyGlyph(
    modifier: Modifier = Modifier,
    color: Color = lightCardBackground
) {
    Canvas(modifier = modifier) {
        val stroke = 2.dp.toPx()
        // Strokes are centered on the path, so offsetting topLeft by half a stroke and shrinking
        // the size by a whole stroke keeps the 2dp outline inside the canvas instead of clipping
        // its outer half.
        val half = stroke / 2f
        // 机身轮廓
        drawRoundRect(
            color = color,
            topLeft = Offset(half, half),
            size = Size(size.width - stroke, size.height - stroke),
            cornerRadius = CornerRadius(5.dp.toPx(), 5.dp.toPx()),
            style = Stroke(width = stroke)
        )
        // 屏
        val sw = size.width * 0.5f
        val sh = size.height * 0.28f
        // The screen is half the width and 28% of the height, centered horizontally and starting
        // 16% down; on a 40×60 px canvas that is 20×16.8 px at (10, 9.6).
        drawRoundRect(
            color = color,
            topLeft = Offset((size.width - sw) / 2f, size.height * 0.16f),
            size = Size(sw, sh),
            cornerRadius = CornerRadius(1.5.dp.toPx(), 1.5.dp.toPx()),
            style = Stroke(width = 1.3.dp.toPx())
        )
        // 圆点
        drawCircle(
            color = color,
            radius = size.width * 0.10f,
            center = Offset(size.width / 2f, size.height * 0.72f)
        )
    }
}

/**
 * 按深度做不同明暗，尺寸和位置不额外偏移（高光、暗边沿元素边缘内侧分布）。
 *  - 表面细横条纹 + 上部整体提亮（始终绘制）
 *  - depth > 0 时：上缘亮高光线、下缘暗边、下部渐暗，上下左右内侧各一圈渐暗过渡
 *  - depth：渐变深浅系数，越大越明显。
 */
private fun Modifier.silverBody(depth: Float = 0f): Modifier = this.drawBehind {
    // 表面细横条纹
    val step = 3.dp.toPx()
    // White lines repeat every 3dp from the top edge.
    val lineW = 0.7.dp.toPx()
    var y = 0f
    while (y < size.height) {
        drawLine(
            color = Color.White.copy(alpha = 0.06f + 0.05f * depth),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = lineW
        )
        y += step
    }
    // Gray lines repeat every 6dp, offset by 1.5dp, so they fall between every other white pair;
    // with 3dp = 6 px, white lines sit at 0, 6, 12 and gray at 3, 15, 27.
    val step2 = step * 2f
    y = step / 2f
    while (y < size.height) {
        drawLine(
            color = Color(0xFF8E8E93).copy(alpha = 0.06f + 0.06f * depth),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = lineW
        )
        y += step2
    }
    // 上部整体提亮
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.White.copy(alpha = 0.22f + 0.16f * depth), Color.Transparent),
            0f,
            size.height * 0.35f
        )
    )
    // Only a positive depth reaches the shading below; at depth 1 the highlight alpha is 0.55 and
    // the bottom rim alpha is 0.40.
    if (depth <= 0f) return@drawBehind

    // 高光 / 暗边 / 四周暗角随深度明显
    val inset = 10.dp.toPx()
    // 压扁高光带
    drawLine(
        color = Color.White.copy(alpha = 0.55f * depth),
        start = Offset(inset, 0.9.dp.toPx()),
        end = Offset(size.width - inset, 0.9.dp.toPx()),
        strokeWidth = 1.6.dp.toPx()
    )
    // 下边压扁暗边
    drawLine(
        color = Color.Black.copy(alpha = 0.40f * depth),
        start = Offset(inset, size.height - 0.9.dp.toPx()),
        end = Offset(size.width - inset, size.height - 0.9.dp.toPx()),
        strokeWidth = 1.6.dp.toPx()
    )
    // 下部渐暗
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.Transparent, Color.Black.copy(alpha = 0.24f * depth)),
            size.height * 0.62f,
            size.height
        )
    )
    // 四周暗角
    val ce = 18.dp.toPx()
    // The top and left vignettes fade out over the first 18dp. The bottom and right vignettes fade
    // in over the last 18dp. The bottom one is darker (0.30) and stacks on the lower darkening
    // that starts at 62% of the height.
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.Black.copy(alpha = 0.16f * depth), Color.Transparent),
            0f,
            ce
        )
    )
    drawRect(
        brush = Brush.verticalGradient(
            listOf(Color.Transparent, Color.Black.copy(alpha = 0.30f * depth)),
            size.height - ce,
            size.height
        )
    )
    drawRect(
        brush = Brush.horizontalGradient(
            listOf(Color.Black.copy(alpha = 0.16f * depth), Color.Transparent),
            0f,
            ce
        )
    )
    drawRect(
        brush = Brush.horizontalGradient(
            listOf(Color.Transparent, Color.Black.copy(alpha = 0.16f * depth)),
            size.width - ce,
            size.width
        )
    )
}
