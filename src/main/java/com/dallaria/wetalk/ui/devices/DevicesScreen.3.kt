/*
 * Both buttons share one two-layer look: a darker gradient disc with a grey border, and a lighter
 * gradient disc inset inside it. The record preview is fixed in size and colour, while the mini
 * action takes its icon, tint and click handler from the caller.
 */
package com.dallaria.wetalk.ui.devices

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.dallaria.wetalk.ui.theme.BluePrimary as bluePrimary

// Two private composables that draw small decorative buttons: a recording button
// preview and a reusable mini action button with an icon, a label and a click handler.

@Composable
private fun RecordButtonPreview() {
    // Modifiers apply outside-in, so the padding must sit between the two clip and background
    // pairs: 36dp minus 3dp per side leaves a 30dp inner disc, with the outer gradient showing as
    // a ring. There is no clickable, so taps do nothing.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(Brush.verticalGradient(listOf(Color(0xFFE8E8EA), Color(0xFFB9B9BE))))
            .border(1.dp, Color(0xFF9E9EA3), CircleShape)
            .padding(3.dp)
            .clip(CircleShape)
            .background(Brush.verticalGradient(listOf(Color(0xFFFAFAFC), Color(0xFFD8D8DC)))),
        contentAlignment = Alignment.Center,
    ) {
        // An 18dp icon centred on the 30dp inner disc leaves about 6dp of face on each side.
        Icon(
            imageVector = Icons.Default.Mic,
            contentDescription = "录音（仅样式）",
            modifier = Modifier.size(18.dp),
            tint = bluePrimary,
        )
    }
}

/**
 * The label is used only as the icon's content description, so it is read by accessibility
 * services but never drawn.
 */
@Composable
private fun DeviceMiniAction(
    icon: ImageVector,
    label: String,
    tint: Color,
    onClick: () -> Unit,
) {
    // The start padding comes before size, so the slot is 38dp wide. Because clickable follows the
    // inner padding and clip, the hit area and ripple cover only the 28dp inner circle.
    Box(
        modifier = Modifier
            .padding(start = 6.dp)
            .size(32.dp)
            .clip(CircleShape)
            .background(Brush.verticalGradient(listOf(Color(0xFFE8E8EA), Color(0xFFB9B9BE))))
            .border(1.dp, Color(0xFF9E9EA3), CircleShape)
            .padding(2.dp)
            .clip(CircleShape)
            .background(Brush.verticalGradient(listOf(Color(0xFFFAFAFC), Color(0xFFD8D8DC))))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A 15dp icon sits centred in the 28dp inner circle.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(15.dp),
            tint = tint,
        )
    }
}
