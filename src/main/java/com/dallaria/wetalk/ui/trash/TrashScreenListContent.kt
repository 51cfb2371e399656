/*
 * Builds the lazy-list body of the trash screen: one row per trash item in the current UI state,
 * each wired to the view model and the shared pending-delete id.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance

private class TrashScreenListContent(
    private val state: State<TrashUiState>,
    private val viewModel: TrashViewModel,
    private val pendingDeleteId: MutableState<String?>
) : Function1<LazyListScope, Unit> {
  public override fun invoke(scope: LazyListScope) {
    // One snapshot of the items feeds the count, keys, content types and rows, so they always
    // agree.
    val items = state.value.items
    scope.items(
      count = items.size,
      key = if (TrashItemKey != null) {
        TrashListKey(TrashItemKey, items)
      } else {
        null
      },
      contentType = TrashListContentType(TrashItemContentType, items),
      itemContent = composableLambdaInstance(-632812321, true,
          TrashListItem(items, state, viewModel, pendingDeleteId)) as @Composable LazyItemScope.(Int) -> Unit
    )
  }
}
