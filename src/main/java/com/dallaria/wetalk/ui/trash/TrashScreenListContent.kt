/*
 * Builds the lazy-list body of the trash screen: one row per trash item in the current UI state,
 * each wired to the view model and the shared pending-delete id.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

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
      key = TrashItemKeyAt(::TrashItemKey, items),
      contentType = TrashItemContentTypeAt(::NullContentType, items),
      itemContent = { index -> TrashListItemContent(items, state, viewModel, pendingDeleteId)(this, index) }
    )
  }
}
