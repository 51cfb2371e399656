/*
 * Draws a warning row stating that the member already has a voiceprint. The row holds a warning
 * icon, the message and a text button, all tinted in the warning colour and spaced 8 dp apart
 * inside 12 dp padding. Clicking the button runs an action that sets the shared update-mode state
 * to true. The row itself reads no state; it only writes that flag through the action.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallaria.wetalk.ui.theme.Warning

internal class WarningRowContent(
    private val isUpdateMode: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Remembered so the button keeps one click action across recompositions instead of getting
        // a new instance each time.
        val onUpdateClick = remember {
            EnterUpdateModeOnWarning(this.isUpdateMode)
        }
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null content description makes accessibility services skip the icon, since the
            // text beside it carries the message.
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = null,
                tint = Warning,
                modifier = Modifier.size(18.dp)
            )
            // A weight of 1 gives the message all the width the icon and button leave, which
            // pushes the button to the row's end.
            Text(
                text = "该成员已有声纹",
                modifier = Modifier.weight(1f),
                color = Warning,
                style = MaterialTheme.typography.bodySmall,
            )
            TextButton(onClick = onUpdateClick,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = Warning,
                ),
                content = { Text("更新声纹") },
            )
        }
    }
}
