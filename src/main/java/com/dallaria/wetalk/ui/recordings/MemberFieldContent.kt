/*
 * Renders the read-only member selector field and its dropdown inside an exposed dropdown box. The
 * field shows the chosen name, marked when that member has a voiceprint, and anchors the menu. The
 * menu's open state lives in the shared expanded state, which both the dismiss action and the menu
 * items receive; the items also get the selected id and name states to write into.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
internal class MemberFieldContent(
    private val selectedName: String,
    private val selectedMemberHasVp: Boolean,
    private val expanded: MutableState<Boolean>,
    private val memberOptions: List<Triple<Int, String, Boolean>>,
    private val selectedUserId: MutableState<Int?>,
    private val name: MutableState<String>,
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {
    @Composable
    override fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // An empty name gives empty text; for example, name Ann with the voiceprint flag set shows
        // "Ann (已有声纹)".
        val text = if (this.selectedName.length <= 0) ""
        else if (this.selectedMemberHasVp) "${this.selectedName} (已有声纹)"
        else this.selectedName
        OutlinedTextField(
            text, {},
            with(scope) { Modifier.menuAnchor() }.fillMaxWidth(),
            enabled = true, readOnly = true,
            label = { Text("选择成员") },
            trailingIcon = { TrailingIconSlot(this.expanded)() }
        )
        scope.ExposedDropdownMenu(this.expanded.value,
            remember {
                CollapseMenu(this.expanded)
            },
            content = { MemberMenuContent(this@MemberFieldContent.memberOptions, this@MemberFieldContent.selectedUserId, this@MemberFieldContent.name, this@MemberFieldContent.expanded)(this) },
        )
    }
}
