/*
 * Menu callback that stores intent filter value 1, the only value the dropdown labels as intent
 * customers, and then closes the picker.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SelectIntentCustomers(
    private val intentCustomerDelegate: MutableIntState,
    private val showIntentPickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setIntentCustomer(intentCustomerDelegate, 1); setIntentPickerVisible(showIntentPickerDelegate, false)
    }
}
