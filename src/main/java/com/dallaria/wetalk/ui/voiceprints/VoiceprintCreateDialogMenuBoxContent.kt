/*
 * Renders the member picker of the voiceprint create dialog as an exposed dropdown: a read-only
 * text field shows the chosen member, and a menu lists every member option. All state lives in the
 * MutableState holders passed in, so the caller owns it and recomposes when they change. Choosing
 * an option writes its id and name and closes the menu, while dismissing only closes it. invoke
 * must get the scope of the enclosing ExposedDropdownMenuBox, because menuAnchor and
 * ExposedDropdownMenu come from that scope.
 */
package com.dallaria.wetalk.ui.voiceprints

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
internal class VoiceprintCreateDialogMenuBoxContent(
    private val selectedName: String,
    private val existingMemberUserIds: Set<Int>,
    private val selectedUserIdDelegate: MutableState<Int?>,
    private val expandedDelegate: MutableState<Boolean>,
    private val memberOptions: List<Triple<Int, String, Boolean>>,
    private val nameDelegate: MutableState<String>,
) {
    @Composable
    operator fun invoke(menuBoxScope: ExposedDropdownMenuBoxScope) {
        with(menuBoxScope) {
            // Members that already have a voiceprint are marked in the field text
            val label = if (selectedName.isNotEmpty()) {
                // For example, selectedName "X" with a selected id found in existingMemberUserIds
                // shows "X" plus the marker suffix. An empty selectedName shows an empty field
                // whatever the id.
                if (selectedUserIdDelegate.value in existingMemberUserIds) "${selectedName} (已有声纹)" else selectedName
            } else ""
            // readOnly and an empty onValueChange block typing, so the text changes only through
            // the menu.
            OutlinedTextField(
                value = label,
                onValueChange = {},
                modifier = Modifier.menuAnchor().fillMaxWidth(),
                readOnly = true,
                label = { Text("成员") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedDelegate.value) },
            )
            ExposedDropdownMenu(
                expanded = expandedDelegate.value,
                onDismissRequest = { expandedDelegate.value = false },
            ) {
                // Each Triple holds the user id, display name and an already-has-voiceprint flag.
                // The flag drives the suffix here, separately from existingMemberUserIds.
                memberOptions.forEach { triple ->
                    MemberOption(triple)
                }
            }
        }
    }

    /**
     * Writes the id and name together before closing, so the field and the selection stay in step.
     */
    @Composable
    private fun MemberOption(triple: Triple<Int, String, Boolean>) = DropdownMenuItem(
        text = {
            Text(text = triple.second + if (triple.third) " (已有声纹)" else "")
        },
        onClick = {
            selectedUserIdDelegate.value = triple.first
            nameDelegate.value = triple.second
            expandedDelegate.value = false
        }
    )
}
