/*
 * Renders the role type picker of a voiceprint role form. It maps the type key in roleType to its
 * label through types, shows that label in a read-only field, and swaps the type when a menu entry
 * is picked. All state lives in MutableState objects owned by the caller, which this class reads
 * during composition and writes on clicks.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** Role type exposed dropdown: read-only type field plus the type menu. */
internal class VoiceprintRoleMenuBox(
    private val types: List<Pair<String, String>>,
    private val row: RowScope,
    private val roleType: MutableState<String>,
    private val typeExpanded: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val selectedUserId: MutableState<Int?>,
    private val existingRoleId: MutableState<Int?>,
    private val isUpdateMode: MutableState<Boolean>,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(boxScope: ExposedDropdownMenuBoxScope) {
        // types pairs a key with a label, so a key with no matching pair, such as an empty
        // roleType, shows the fixed fallback label instead of failing.
        val typeLabel = types.find { it.first == roleType.value }?.second ?: "成员"
        boxScope.run {
            // menuAnchor needs the box scope and weight needs the row scope, so both receivers are
            // entered, and the field takes all spare row width.
            val fieldModifier = row.run { Modifier.menuAnchor().weight(1f) }
            OutlinedTextField(
                value = typeLabel,
                onValueChange = {},
                modifier = fieldModifier,
                readOnly = true,
                textStyle = MaterialTheme.typography.bodyMedium,
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(typeExpanded.value) },
            )
            // remember keeps the same dismiss lambda across recompositions.
            ExposedDropdownMenu(
                expanded = typeExpanded.value,
                onDismissRequest = remember { { typeExpanded.value = false } },
            ) {
                // Each item's click lambda is remembered per key t, so a changed list gets fresh
                // callbacks for new keys.
                types.forEach { (t, label) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = remember(t) {
                            {
                                roleType.value = t
                                // A type change clears the name, the selected member, the matched
                                // existing role and update mode, so no earlier selection carries
                                // over to the new type.
                                name.value = ""
                                selectedUserId.value = null
                                existingRoleId.value = null
                                isUpdateMode.value = false
                                typeExpanded.value = false
                            }
                        },
                    )
                }
            }
        }
    }
}
