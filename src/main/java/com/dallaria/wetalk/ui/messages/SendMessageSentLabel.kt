/*
 * Draws the filter button's text in bluePrimary, choosing one of two fixed strings from the shared
 * showSentMessages flag.
 */
package com.dallaria.wetalk.ui.messages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.dallaria.wetalk.ui.theme.BluePrimary

internal class SendMessageSentLabel(
    private val showSentMessages: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.content() {
        // Reading .value here makes this label recompose whenever the flag flips.
        Text(
            if (showSentMessages.value) "发送消息" else "已发送",
            color = BluePrimary,
        )
    }
}
