/*
 * The order list (我的订单) in Compose, driven by PackagesViewModel. Filters sit above the list:
 * the status menu (StatusMenuContent and its actions) and a start date (DatePickerDialog with
 * StartDateConfirmAction / HideStartDatePicker); each change reloads page 1 through
 * setOrderFilter and scrolls back to the top (ScrollToTopEffect). Rows come from
 * OrderItemsContent as OrderCard; a pending order can be paid again (payOrder with this activity,
 * WeChat's answer back through PayResultEffect) or cancelled. Further pages load on demand.
 */
package com.dallaria.wetalk.ui.packages

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.data.model.OrderItem
import com.dallaria.wetalk.ui.components.EmptyState
import com.dallaria.wetalk.ui.components.LoadingScreen
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.Success
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.Warning

/** The order statuses the status menu filters by, in its wording. */
internal fun orderStatusLabel(status: String): String = when (status) {
    "" -> "全部状态"
    "pending" -> "待支付"
    "paid" -> "已支付"
    "void" -> "已作废"
    "insufficient" -> "额度不足"
    else -> status
}

/**
 * Keeps its own copy of the chosen status and start date so the buttons show a choice at once,
 * while PackagesViewModel holds the filters actually applied; the end date is never edited here
 * and is always passed on as state.filterEndDate.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PackagesOrdersScreen(
    onBack: () -> Unit,
    viewModel: PackagesViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // The cast yields null when the context is not an Activity, and payOrder then receives that
    // null as it stands.
    val activity = LocalContext.current as? Activity
    // Shared by the LazyColumn and ScrollToTopEffect, so a filter change can move the list back to
    // its first row.
    val listState = rememberLazyListState()
    // Both flags start false, so the status menu and the date picker open only after a tap.
    val showStatusMenu = remember { mutableStateOf(false) }
    val showStartDatePicker = remember { mutableStateOf(false) }
    // Remembered across recompositions, so a date picked earlier is still selected when the dialog
    // opens again.
    val startDatePickerState = rememberDatePickerState()
    // What the filter row shows; the view model keeps the applied filters.
    var filterStatus by remember { mutableStateOf(state.filterStatus) }
    // remember has no key, so these copies read the view model's filters only on first
    // composition; later changes to state.filterStatus or state.filterStartDate do not reach them.
    var filterStartDate by remember { mutableStateOf(state.filterStartDate) }
    // Typed as a plain three-string function, so the menu and date pieces can apply a filter
    // without holding the view model.
    val onFilterChange: (String, String, String) -> Unit = viewModel::setOrderFilter

    // Runs once each time the screen enters composition; pages count from 1 here.
    LaunchedEffect(Unit) { viewModel.loadOrders(1) }
    // Re-runs whenever either local filter value changes, and once on first composition, building
    // the scroll action and calling it at once.
    LaunchedEffect(filterStatus, filterStartDate) { ScrollToTopEffect(listState)() }
    // Forwards WeChat pay answers that arrive while this screen is shown to the view model, as on
    // the purchase screen.
    PayResultEffect(viewModel)

    Scaffold(
        topBar = {
            WeTalkTopBar(
                title = { Text("我的订单", fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                },
            )
        },
        containerColor = ThemeColor.background,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The filter row stays above the list in every branch below, so filters can be changed
            // even when nothing is found.
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The Box anchors the dropdown to the status button.
                Box {
                    // An empty filterStatus reads as 全部状态 through orderStatusLabel.
                    OutlinedButton({ showStatusMenu.value = true }) { Text(orderStatusLabel(filterStatus)) }
                    // Dismissing only closes the menu; the filter stays as it was.
                    DropdownMenu(expanded = showStatusMenu.value, onDismissRequest = { showStatusMenu.value = false }) {
                        // Built anew on each recomposition, so it gets the current start date and
                        // applied end date together with the local status setter, the filter
                        // callback and the menu flag.
                        with(StatusMenuContent({ filterStatus = it }, onFilterChange, filterStartDate, state.filterEndDate, showStatusMenu)) {
                            invoke()
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
                // An empty start date shows the 开始日期 placeholder.
                OutlinedButton({ showStartDatePicker.value = true }) { Text(filterStartDate.ifEmpty { "开始日期" }) }
            }
            // Shown whatever the list branch, so an error can appear above 暂无订单 as well as above
            // loaded rows.
            state.error?.let { Text(it, color = Error, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 12.dp)) }
            val orders = state.orders
            when {
                // The spinner replaces the list only while nothing is loaded yet; while a later
                // page loads, the rows already shown stay.
                state.isLoadingOrders && orders.isEmpty() -> LoadingScreen()
                orders.isEmpty() -> EmptyState("暂无订单")
                else -> LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Each row's pay action passes the order id and the possibly null activity;
                    // cancel passes the id alone.
                    val rows = OrderItemsContent(orders, { viewModel.payOrder(it.id, activity) }, { viewModel.cancelOrder(it.id) })
                    // A row is keyed by OrderIdKey, falling back to its index when that gives
                    // null.
                    items(
                        count = orders.size,
                        key = { OrderIdKey(orders[it]) ?: it },
                        contentType = ContentTypeByIndex(DefaultContentType, orders),
                    ) { index -> with(rows) { invoke(index) } }
                    // Shown while fewer orders are loaded than the server's total: with 20 of 45
                    // loaded and ordersPage 1, a tap asks for page 2.
                    if (orders.size < state.ordersTotal) {
                        item {
                            // Disabled while a page is loading, so a second tap cannot request the
                            // same page twice.
                            TextButton({ viewModel.loadOrders(state.ordersPage + 1) }, Modifier.fillMaxWidth(), enabled = !state.isLoadingOrders) {
                                Text("加载更多")
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog exists only while the flag is set; both buttons and outside taps go through
    // HideStartDatePicker or the confirm action.
    if (showStartDatePicker.value) {
        // Confirming hands the picker state, the flag, the local date setter, the filter callback,
        // the current status and the applied end date to StartDateConfirmAction.
        DatePickerDialog(
            onDismissRequest = HideStartDatePicker(showStartDatePicker),
            confirmButton = {
                TextButton(
                    StartDateConfirmAction(
                        startDatePickerState, showStartDatePicker, { filterStartDate = it }, onFilterChange,
                        filterStatus, state.filterEndDate,
                    )
                ) { Text("确定") }
            },
            dismissButton = { TextButton(HideStartDatePicker(showStartDatePicker)) { Text("取消") } },
        ) { DatePicker(startDatePickerState) }
    }

    // The pay hint and the paid notice, shared with the purchase screen.
    PayNoticeDialogs(state, viewModel)
}

/** One order: package, status, amount, number and times; pending orders offer pay and cancel. */
@Composable
internal fun OrderCard(order: OrderItem, onPayClick: () -> Unit, onCancelClick: () -> Unit) {
    // paid is green, pending amber; void, insufficient and any unknown status use the secondary
    // text color.
    val statusColor = when (order.status) {
        "paid" -> Success
        "pending" -> Warning
        else -> ThemeColor.textSecondary
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${order.packageName}（${order.hours} 小时）", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // An unknown status is shown as the raw string the server sent.
                Text(orderStatusLabel(order.status), fontSize = 13.sp, color = statusColor)
            }
            Spacer(Modifier.height(4.dp))
            Text(formatYuan(order.amount), fontSize = 16.sp, fontWeight = FontWeight.Bold, color = BluePrimary)
            Text("订单号 ${order.orderNo}", fontSize = 12.sp, color = ThemeColor.textSecondary)
            Text("创建时间 ${order.createdAt}", fontSize = 12.sp, color = ThemeColor.textSecondary)
            // The paid time line appears only when the server sent one.
            if (order.paidAt.isNotEmpty()) Text("支付时间 ${order.paidAt}", fontSize = 12.sp, color = ThemeColor.textSecondary)
            // Only pending orders get actions, cancel then pay, right-aligned.
            if (order.status == "pending") {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onCancelClick) { Text("取消订单", color = Error) }
                    TextButton(onPayClick) { Text("去支付") }
                }
            }
        }
    }
}
