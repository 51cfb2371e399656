/*
 * Draws a symmetric five-bar sound-level glyph on a Canvas and sizes every bar from the canvas
 * bounds, so the glyph scales with its modifier.
 */
package com.dallaria.wetalk.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap

/**
 * Five vertical bars of varying height with rounded caps, drawn as a small
 * sound-level glyph.
 */
@Composable
fun SoundBarsGlyph(
    modifier: Modifier = Modifier,
    color: Color = Color(0xFF8E8E93),
) {
    Canvas(modifier) {
        val heights = listOf(0.40f, 0.70f, 1.00f, 0.70f, 0.40f)
        // Five bars and four gaps share the width equally, so an 18-pixel canvas gives 2-pixel
        // bars centred at 1, 5, 9, 13 and 17.
        val barWidth = size.width / (heights.size * 2f - 1f)
        val radius = barWidth / 2f
        heights.forEachIndexed { index, ratio ->
            val x = radius + index * barWidth * 2f
            val height = size.height * ratio
            // Each endpoint is inset by the radius because a round cap extends half the stroke
            // width past it, which keeps each bar's drawn height equal to its ratio.
            drawLine(
                color = color,
                start = Offset(x, (size.height - height) / 2f + radius),
                end = Offset(x, (size.height + height) / 2f - radius),
                strokeWidth = barWidth,
                cap = StrokeCap.Round,
            )
        }
    }
}
