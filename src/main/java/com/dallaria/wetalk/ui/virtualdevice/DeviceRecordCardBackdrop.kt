/*
 * Paints a decorative backdrop over the card's full draw area in three stacked layers, each drawn
 * on top of the previous one.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal object DeviceRecordCardBackdrop : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        drawScope.apply {
            // A diagonal sheen runs from the top-left to the bottom-right corner, brightest at the
            // start and faint at the end.
            drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.06f),
                        Color.Transparent,
                        Color.Transparent,
                        Color.White.copy(alpha = 0.02f),
                    ),
                    start = Offset.Zero,
                    end = Offset(size.width, size.height),
                ),
            )
            // A top highlight fades out over the first 6 dp; the gradient clamps to its last
            // colour, so below that line this layer is transparent.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.14f),
                        Color.White.copy(alpha = 0.02f),
                        Color.Transparent,
                    ),
                    startY = 0f,
                    endY = 6.dp.toPx(),
                ),
            )
            // A bottom shadow darkens to 25% black across the last 8 dp of height.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.Black.copy(alpha = 0.25f),
                    ),
                    startY = size.height - 8.dp.toPx(),
                    endY = size.height,
                ),
            )
        }
    }
}
