/*
 * Renders the two entries of the intent dropdown, each wired to a callback that writes the filter
 * value and closes the menu. Both states come from the caller, so the menu holds no state of its
 * own.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.IntentDropdownContent(
    intentCustomerDelegate: MutableIntState,
    showIntentPickerDelegate: MutableState<Boolean>,
) {
    DropdownMenuItem(
        text = ComposableSingletons.RecordingsScreenKt.lambda_9,
        onClick = remember(intentCustomerDelegate) {
            SelectAllCustomers(intentCustomerDelegate, showIntentPickerDelegate)
        },
    )
    DropdownMenuItem(
        text = ComposableSingletons.RecordingsScreenKt.lambda_10,
        onClick = remember(intentCustomerDelegate) {
            SelectIntentCustomers(intentCustomerDelegate, showIntentPickerDelegate)
        },
        leadingIcon = ComposableSingletons.RecordingsScreenKt.lambda_11,
    )
}
