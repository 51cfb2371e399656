/*
 * Resets the clear-dialog flag without touching the trash, so nothing is cleared.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.runtime.MutableState

private class DismissClearDialogAction(
  private val showClearDialog: MutableState<Boolean>
) : Function0<Unit> {
  public override fun invoke() {
    showClearDialog.value = false
  }
}
