/*
 * Renders the two entries of the intent dropdown, each wired to a callback that writes the filter
 * value and closes the menu. Both states come from the caller, so the menu holds no state of its
 * own.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dallaria.wetalk.ui.theme.Warning

@Composable
internal fun ColumnScope.IntentDropdownContent(
    intentCustomerDelegate: MutableIntState,
    showIntentPickerDelegate: MutableState<Boolean>,
) {
    DropdownMenuItem(
        text = { Text("全部客户") },
        onClick = remember(intentCustomerDelegate) {
            SelectAllCustomers(intentCustomerDelegate, showIntentPickerDelegate)
        },
    )
    DropdownMenuItem(
        text = { Text("意向客户") },
        onClick = remember(intentCustomerDelegate) {
            SelectIntentCustomers(intentCustomerDelegate, showIntentPickerDelegate)
        },
        leadingIcon = { Icon(Icons.Default.Star, contentDescription = null, tint = Warning) },
    )
}
