/*
 * The click handlers of the status-filter menu (StatusMenuContent), one class per menu item, in
 * menu order: 全部状态, 待支付, 已支付, 已作废, 额度不足. Each stores its status as the filter
 * status, reapplies the filter with the current dates and closes the menu.
 */
package com.dallaria.wetalk.ui.packages

import androidx.compose.runtime.MutableState

/** Shared body: the status of the item, then the dates left as they are. */
internal abstract class StatusFilterAction(
    private val status: String,
    private val onFilterStatusChange: (String) -> Unit,
    private val onFilterChange: (String, String, String) -> Unit,
    private val filterStartDate: String,
    private val filterEndDate: String,
    private val showStatusMenu: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showStatusMenu.value = false
        onFilterStatusChange(status)
        onFilterChange(status, filterStartDate, filterEndDate)
    }
}

/** 全部状态: an empty status lists every order. */
internal class AllStatusFilterAction(
    onFilterStatusChange: (String) -> Unit,
    onFilterChange: (String, String, String) -> Unit,
    filterStartDate: String,
    filterEndDate: String,
    showStatusMenu: MutableState<Boolean>
) : StatusFilterAction("", onFilterStatusChange, onFilterChange, filterStartDate, filterEndDate, showStatusMenu)

/** 待支付 */
internal class PendingStatusFilterAction(
    onFilterStatusChange: (String) -> Unit,
    onFilterChange: (String, String, String) -> Unit,
    filterStartDate: String,
    filterEndDate: String,
    showStatusMenu: MutableState<Boolean>
) : StatusFilterAction("pending", onFilterStatusChange, onFilterChange, filterStartDate, filterEndDate, showStatusMenu)

/** 已支付 */
internal class PaidStatusFilterAction(
    onFilterStatusChange: (String) -> Unit,
    onFilterChange: (String, String, String) -> Unit,
    filterStartDate: String,
    filterEndDate: String,
    showStatusMenu: MutableState<Boolean>
) : StatusFilterAction("paid", onFilterStatusChange, onFilterChange, filterStartDate, filterEndDate, showStatusMenu)

/** 已作废: cancelled or lapsed orders. */
internal class VoidStatusFilterAction(
    onFilterStatusChange: (String) -> Unit,
    onFilterChange: (String, String, String) -> Unit,
    filterStartDate: String,
    filterEndDate: String,
    showStatusMenu: MutableState<Boolean>
) : StatusFilterAction("void", onFilterStatusChange, onFilterChange, filterStartDate, filterEndDate, showStatusMenu)

/** 额度不足 */
internal class InsufficientStatusFilterAction(
    onFilterStatusChange: (String) -> Unit,
    onFilterChange: (String, String, String) -> Unit,
    filterStartDate: String,
    filterEndDate: String,
    showStatusMenu: MutableState<Boolean>
) : StatusFilterAction("insufficient", onFilterStatusChange, onFilterChange, filterStartDate, filterEndDate, showStatusMenu)
