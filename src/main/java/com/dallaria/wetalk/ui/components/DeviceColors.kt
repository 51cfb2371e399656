/*
 * Builds the colour choices offered for a device and turns a chosen accent into the three-stop
 * gradient used to draw its body. The palette rows are computed at load time by the local HSV
 * conversion and kept as hex strings. parseDeviceColor turns such a string back into a Compose
 * colour. deviceBodyColors then takes that colour, or null for silver, and reuses the same HSV
 * conversion to produce the top, mid and bottom tones.
 */
package com.dallaria.wetalk.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlin.math.abs
import android.graphics.Color as AndroidColor

// ─────────────────────────────────────────────────────────────────────────────
// Device body colours.
//
// - No accent renders the body in silver.
// - Any other accent is coloured by transposing the body gradient to its hue.
// ─────────────────────────────────────────────────────────────────────────────

/** Five saturation / value tones, each a row of eight hues. */
val DeviceColorPalette: List<List<String>> =
    listOf(
        0.50f to 1.00f,
        0.72f to 0.98f,
        0.95f to 0.88f,
        1.00f to 0.66f,
        1.00f to 0.44f,
    ).map { (saturation, value) ->
        listOf(0f, 28f, 50f, 100f, 165f, 200f, 232f, 285f).map { hue ->
            hexOf(hsvColor(hue, saturation, value))
        }
    }

/** Neutral colour choices, black to white. */
val DeviceNeutralColors =
    listOf("#000000", "#1C1C1E", "#48484A", "#8E8E93", "#C7C7CC", "#FFFFFF")

/** Silver body tones — top / mid / bottom. */
private val SilverBody =
    listOf(
        Color(0xFFEDEDEF),
        Color(0xFFC9C9CE),
        Color(0xFFB3B3B8),
    )
private val SilverLevels = listOf(0.929f, 0.788f, 0.702f)
/**
 * Value multipliers for the top, mid and bottom stops of a coloured body, each scaled by the
 * accent's brightness.
 */
private val ColoredLevels = listOf(0.96f, 0.68f, 0.45f)

/** Formats a colour as `#RRGGBB`. */
fun hexOf(color: Color): String = "#%06X".format(color.toArgb() and 0x00FFFFFF)

/** A tiny HSV → Compose colour helper. */
private fun hsvColor(
    hue: Float, 
    saturation: Float, 
    value: Float, 
): Color {
    // Wraps any hue into the range 0 to 360, so -30 becomes 330, then divides it into six
    // 60-degree sectors; a hue of 200 gives 3.333.
    val h = (hue % 360f + 360f) % 360f / 60f
    val chroma = value * saturation
    // x is the middle channel before the offset; at 3.333 it is chroma times 0.667.
    val x = chroma * (1f - abs(h % 2f - 1f))
    val offset = value - chroma
    // The sector picks the channel order; h stays below 6, so the else branch covers only sector
    // 5.
    val (red, green, blue) = when (h.toInt()) {
        0 -> Triple(chroma, x, 0f)
        1 -> Triple(x, chroma, 0f)
        2 -> Triple(0f, chroma, x)
        3 -> Triple(0f, x, chroma)
        4 -> Triple(x, 0f, chroma)
        else -> Triple(chroma, 0f, x)
    }
    // The offset lifts every channel so that the largest one equals value.
    return Color(red + offset, green + offset, blue + offset)
}

/** Parse a hex colour, or null when it is blank or invalid. */
fun parseDeviceColor(hex: String): Color? {
    if (hex.isBlank()) return null
    return try {
        Color(AndroidColor.parseColor(hex))
    } catch (_: IllegalArgumentException) {
        null
    }
}

/**
 * Body stops (top / mid / bottom) for a device with [accent] — null picks the
 * silver body, anything else transposes it to that hue.
 */
fun deviceBodyColors(accent: Color?): List<Color> {
    if (accent == null) return SilverBody

    val hsv = FloatArray(3)
    AndroidColor.colorToHSV(accent.toArgb(), hsv)
    val hue = hsv[0]
    // Saturation is reduced by a tenth and capped, so a fully saturated accent gives 0.85.
    val saturation = (hsv[1] * 0.9f).coerceIn(0f, 0.85f)
    // Maps value 0 to 1 onto 0.22 to 1, so a black accent gets 0.22.
    val brightness = 0.22f + hsv[2] * 0.78f // lift very dark picks off pure black

    // At brightness 1 the stops are 0.96, 0.68 and 0.45; at 0.22 they are 0.21, 0.15 and 0.10, and
    // the last two are raised to the 0.18 floor.
    return ColoredLevels.map { luminance ->
        hsvColor(hue, saturation, (luminance * brightness).coerceIn(0.18f, 1f))
    }
}
