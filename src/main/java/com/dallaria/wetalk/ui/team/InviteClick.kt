/*
 * Handles an invite click by reading the phone state that InvitePhoneChange writes, then passing
 * the trimmed value on.
 */
package com.dallaria.wetalk.ui.team

import androidx.compose.runtime.MutableState

internal class InviteClick(private val onInvite: (String) -> Unit, private val invitePhoneState: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        val v = invitePhoneState.value.trim()
        // The input is cleared only for a valid-looking number; the callback always receives the trimmed text
        if (v.matches(Regex("^1\\d{10}$"))) { invitePhoneState.value = "" }
        // Invalid or empty input still reaches onInvite and stays in the field.
        onInvite(v)
    }
}
