/*
 * A factory lambda that creates a new Compose Boolean state, starting false.
 */
package com.dallaria.wetalk.ui.virtualdevice

import androidx.compose.runtime.mutableStateOf

internal val ShowPickerStateFactory = {
    mutableStateOf(false)
}
