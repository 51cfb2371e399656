/*
 * Builds the items of the member dropdown, one per option triple of user id, display name and
 * voiceprint flag. Each item gets a click action bound to the shared selected id, name and
 * expanded states. When the option list is empty, a single disabled placeholder item is shown
 * instead.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MemberMenuContent(
    private val memberOptions: List<Triple<Int, String, Boolean>>,
    private val selectedUserId: MutableState<Int?>,
    private val name: MutableState<String>,
    private val expanded: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        for (option in this.memberOptions) {
            val (userId, displayName, hasVoiceprint) = option
            // An option whose third value is true is still listed but disabled, so its click
            // action cannot fire.
            DropdownMenuItem(
                text = { MemberNameText(hasVoiceprint, displayName)() },
                onClick = remember(userId, displayName) {
                    SelectMemberAction(userId, displayName, this.selectedUserId, this.name, this.expanded)
                },
                enabled = !hasVoiceprint,
            )
        }
        if (this.memberOptions.isEmpty()) {
            DropdownMenuItem(
                text = { Text("暂无可选成员") },
                onClick = {},
                enabled = false,
            )
        }
    }
}
