/*
 * Paints the login backdrop on whatever DrawScope it is given, in two passes: first a faint
 * BluePrimary radial glow that fades to transparent, then a grid of 1-pixel low-alpha lines drawn
 * over it. Every size comes from the current canvas size and density, so nothing is kept between
 * calls.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.dallaria.wetalk.ui.theme.BluePrimary

// Soft radial glow above the top edge plus a faint square grid.
internal object LoginScreenBackground : (DrawScope) -> Unit {
        override fun invoke(drawScope: DrawScope) {
            with(drawScope) {
            // The centre sits above the canvas: at a height of 1000 px it is at y = -80, so only
            // the lower part of the glow shows.
            val center = Offset(size.width * 0.5f, -size.height * 0.08f)
            val glowRadius = size.width * 1.05f
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(BluePrimary.copy(alpha = 0.16f), Color.Transparent),
                    center = center,
                    radius = glowRadius
                ),
                radius = glowRadius,
                center = center
            )

            val gridGap = 30.dp.toPx()
            val gridColor = BluePrimary.copy(alpha = 0.045f)
            var x = 0f
            // With <=, a line is also drawn on the far edge when the size is an exact multiple of
            // the gap.
            while (x <= size.width) {
                drawLine(
                    color = gridColor,
                    start = Offset(x, 0f),
                    end = Offset(x, size.height),
                    strokeWidth = 1f
                )
                x += gridGap
            }
            var y = 0f
            while (y <= size.height) {
                drawLine(
                    color = gridColor,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = 1f
                )
                y += gridGap
            }
            }
        }
    }
