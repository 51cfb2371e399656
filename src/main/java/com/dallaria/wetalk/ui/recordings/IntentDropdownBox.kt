/*
 * Builds the intent filter control as a read-only text field showing the current choice, with an
 * exposed dropdown anchored to it whose items change that choice. The trailing icon, the menu's
 * expanded flag, dismissal and item clicks all read or write the same visibility state, so it
 * decides whether the menu is open.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.dallaria.wetalk.ui.theme.BluePrimary

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.IntentDropdownBox(
    intentCustomerDelegate: MutableIntState,
    showIntentPickerDelegate: MutableState<Boolean>,
) {
    // Only 1 maps to the intent label; 0 and any other value, such as 2, show the all-customers
    // label.
    val intentLabel = when (getIntentCustomer(intentCustomerDelegate)) { 1 -> "意向客户"; else -> "全部客户" }
    OutlinedTextField(
        value = intentLabel,
        onValueChange = IgnoreString,
        readOnly = true,
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        textStyle = MaterialTheme.typography.bodyMedium,
        label = { Text("客户意向") },
        trailingIcon = { TrailingIconSlot(showIntentPickerDelegate)() },
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = BluePrimary,
        ),
        singleLine = true,
    )
    ExposedDropdownMenu(
        expanded = isIntentPickerVisible(showIntentPickerDelegate),
        onDismissRequest = remember {
            IntentPickerDismiss(showIntentPickerDelegate)
        },
    ) {
        IntentDropdownContent(intentCustomerDelegate, showIntentPickerDelegate)
    }
}
