/*
 * Starts the view-model trash clear, then resets the flag so the clear dialog hides.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.runtime.MutableState

private class ConfirmClearAction(
  private val viewModel: TrashViewModel,
  private val showClearDialog: MutableState<Boolean>
) : Function0<Unit> {
  public override fun invoke() {
    viewModel.clearTrash()
    showClearDialog.value = false
  }
}
