/*
 * Immutable trash-screen snapshot that the view model swaps out on each change.
 */
package com.dallaria.wetalk.ui.trash

import com.dallaria.wetalk.data.model.TrashItem

data class TrashUiState(
  val isLoading: Boolean = false,
  val items: List<TrashItem> = emptyList(),
  val message: String? = null,
  val isBusy: Boolean = false
)
