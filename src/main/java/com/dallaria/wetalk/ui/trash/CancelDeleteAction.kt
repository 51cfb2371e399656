/*
 * Clears the shared pending-delete id without deleting anything, cancelling the request.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.runtime.MutableState

private class CancelDeleteAction(
  private val pendingDeleteId: MutableState<String?>
) : Function0<Unit> {
  public override fun invoke() {
    pendingDeleteId.value = null
  }
}
