/*
 * Writes each new text into the shared invite phone state, so it can serve as a String-to-Unit
 * change callback.
 */
package com.dallaria.wetalk.ui.team

import androidx.compose.runtime.MutableState

internal class InvitePhoneChange(private val invitePhoneState: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(phone: String) {
        invitePhoneState.value = phone
    }
}
