/*
 * Each instance is bound to one member's uid and name. Writing the shared form state fills the
 * form, and clearing expanded closes the menu in the same click.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.runtime.MutableState

/** Assigns the selected member's uid + name to the form and collapses the menu. */
internal class SelectMemberAction(
    private val uid: Int,
    private val memberName: String,
    private val selectedUserId: MutableState<Int?>,
    private val name: MutableState<String>,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedUserId.value = uid
        name.value = memberName
        expanded.value = false
    }
}
