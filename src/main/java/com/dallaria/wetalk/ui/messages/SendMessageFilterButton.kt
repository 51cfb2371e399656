/*
 * Builds a text button that flips showSentMessages on tap and shows a label read from that same
 * state, so a tap updates the label.
 */
package com.dallaria.wetalk.ui.messages

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SendMessageFilterButton(
    private val showSentMessages: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // remember keeps one toggle across recompositions, bound to the showSentMessages passed in
        // first.
        val toggleSentView = remember { SendMessageFilterToggle(showSentMessages) }
        TextButton(onClick = toggleSentView::invoke) {
            // The label object is rebuilt each composition; its content extension needs the
            // RowScope that TextButton's content lambda supplies.
            with(SendMessageSentLabel(showSentMessages)) {
                content()
            }
        }
    }
}
