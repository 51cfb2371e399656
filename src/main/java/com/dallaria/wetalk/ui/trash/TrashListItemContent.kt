package com.dallaria.wetalk.ui.trash

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.dallaria.wetalk.data.model.TrashItem

/**
 * 列表项内容
 */
@Composable
fun TrashListItemContent(
    items: List<TrashItem>,
    state: State<TrashUiState>,
    viewModel: TrashViewModel,
    pendingDeleteId: MutableState<String?>
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val item = items[index]
    val pendingDelAction = remember(item) { { pendingDeleteId.value = item.eventId } }
    TrashCard(
        item = item,
        isBusy = state.value.isBusy,
        onRestore = { viewModel.restore(item.eventId) },
        onDelete = pendingDelAction
    )
}
