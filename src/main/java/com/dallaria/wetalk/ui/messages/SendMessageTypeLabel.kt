/*
 * Shows a small padded tag naming a sent message's kind: a messageType of exactly "internal" gets
 * the internal-message text in the warning colour, and any other value shows the system-message
 * text in bluePrimary.
 */
package com.dallaria.wetalk.ui.messages

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dallaria.wetalk.data.model.SentMessageItem
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Warning

internal class SendMessageTypeLabel(
    private val msg: SentMessageItem,
) {
    @Composable
    operator fun invoke() {
        // The match is exact and case-sensitive, so "Internal" or an empty string gets the system
        // label.
        val label = if (msg.messageType == "internal") "内部消息" else "系统消息"
        Text(
            label,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = if (msg.messageType == "internal") Warning else BluePrimary,
            fontSize = 11.sp,
        )
    }
}
