/*
 * Confirms a permanent delete: starts the view-model deletion for the event, then clears the
 * pending id.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.runtime.MutableState

private class PermanentDeleteAction(
  private val viewModel: TrashViewModel,
  private val eventId: String,
  private val pendingDeleteId: MutableState<String?>
) : Function0<Unit> {
  public override fun invoke() {
    viewModel.permanentDelete(eventId)
    pendingDeleteId.value = null
  }
}
