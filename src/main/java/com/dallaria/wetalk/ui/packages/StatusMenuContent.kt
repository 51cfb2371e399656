/*
 * Builds the status-filter dropdown as five menu items. Each item's click handler is a separate
 * action object that receives the status and filter callbacks, the current start and end date
 * strings, and the state that shows or hides the menu. The content is drawn by calling the
 * instance inside a ColumnScope, so it must run within a column-based menu body during
 * composition. Click handlers are memoized per composition, so recomposing with the same callbacks
 * and dates reuses the same handler instances.
 */
package com.dallaria.wetalk.ui.packages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Holds the filter callbacks and the current date range, and turns them into the menu's click
 * handlers.
 */
internal class StatusMenuContent(
    private val onFilterStatusChange: (String) -> Unit,
    private val onFilterChange: (String, String, String) -> Unit,
    private val filterStartDate: String,
    private val filterEndDate: String,
    private val showStatusMenu: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        DropdownMenuItem(
            text = { Text("全部状态") },
            onClick = remember(onFilterStatusChange, onFilterChange, filterStartDate, filterEndDate) {
                AllStatusFilterAction(
                    onFilterStatusChange = onFilterStatusChange,
                    onFilterChange = onFilterChange,
                    filterStartDate = filterStartDate,
                    filterEndDate = filterEndDate,
                    showStatusMenu = showStatusMenu
                )
            }
        )
        DropdownMenuItem(
            text = { Text("待支付") },
            onClick = remember(onFilterStatusChange, onFilterChange, filterStartDate, filterEndDate) {
                PendingStatusFilterAction(
                    onFilterStatusChange = onFilterStatusChange,
                    onFilterChange = onFilterChange,
                    filterStartDate = filterStartDate,
                    filterEndDate = filterEndDate,
                    showStatusMenu = showStatusMenu
                )
            }
        )
        DropdownMenuItem(
            text = { Text("已支付") },
            onClick = remember(onFilterStatusChange, onFilterChange, filterStartDate, filterEndDate) {
                PaidStatusFilterAction(
                    onFilterStatusChange = onFilterStatusChange,
                    onFilterChange = onFilterChange,
                    filterStartDate = filterStartDate,
                    filterEndDate = filterEndDate,
                    showStatusMenu = showStatusMenu
                )
            }
        )
        DropdownMenuItem(
            text = { Text("已作废") },
            onClick = remember(onFilterStatusChange, onFilterChange, filterStartDate, filterEndDate) {
                VoidStatusFilterAction(
                    onFilterStatusChange = onFilterStatusChange,
                    onFilterChange = onFilterChange,
                    filterStartDate = filterStartDate,
                    filterEndDate = filterEndDate,
                    showStatusMenu = showStatusMenu
                )
            }
        )
        DropdownMenuItem(
            text = { Text("额度不足") },
            onClick = remember(onFilterStatusChange, onFilterChange, filterStartDate, filterEndDate) {
                InsufficientStatusFilterAction(
                    onFilterStatusChange = onFilterStatusChange,
                    onFilterChange = onFilterChange,
                    filterStartDate = filterStartDate,
                    filterEndDate = filterEndDate,
                    showStatusMenu = showStatusMenu
                )
            }
        )
    }
}
