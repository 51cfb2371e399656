/*
 * Draws two dark lines crossing corner to corner inside the draw area to form the screw's slot
 * mark.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/** Engraved screw icon. */
internal object ScrewDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        drawScope.apply {
                val strokeW = 1.dp.toPx()
                // Every side is inset by 22% of the width, and that same value is used vertically.
                // On a 100×50 area, for example, the lines run between y 22 and y 28.
                val inset = size.width * 0.22f
                // diagonal cross
                drawLine(
                    color = Color(0xFF3A3A3E),
                    start = Offset(inset, inset),
                    end = Offset(size.width - inset, size.height - inset),
                    strokeWidth = strokeW,
                )
                drawLine(
                    color = Color(0xFF3A3A3E),
                    start = Offset(size.width - inset, inset),
                    end = Offset(inset, size.height - inset),
                    strokeWidth = strokeW,
                )
            }
    }
}
