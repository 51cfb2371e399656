/*
 * Menu callback that stores intent filter value 0, which the dropdown labels as all customers, and
 * then closes the intent picker.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SelectAllCustomers(
    private val intentCustomerDelegate: MutableIntState,
    private val showIntentPickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setIntentCustomer(intentCustomerDelegate, 0); setIntentPickerVisible(showIntentPickerDelegate, false)
    }
}
