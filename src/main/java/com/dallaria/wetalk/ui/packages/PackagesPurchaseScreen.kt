/*
 * The package purchase screen (套餐购买) in Compose, driven by PackagesViewModel. It loads the
 * packages once and lays them out as a two-column grid of PackageCard through the index pieces
 * (ItemKeyAt, ItemSpanAt, ItemContentTypeAt, PackageGridItemContent). Buying runs createOrder:
 * a pending order of the same package opens the duplicate prompt (dismiss, or cancel it and order
 * anew), a new order opens the order dialog whose WeChat button calls payOrder with this activity.
 * WeChat answers on WechatHelper.payResult (from WXPayEntryActivity); a new answer goes to
 * onPayResult. The help icon shows the pay hint.
 */
package com.dallaria.wetalk.ui.packages

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.data.model.PackageItem
import com.dallaria.wetalk.ui.components.EmptyState
import com.dallaria.wetalk.ui.components.LoadingScreen
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.wechat.WechatHelper
import kotlinx.coroutines.flow.drop

/** "¥129.00" */
internal fun formatYuan(amount: Double): String = "¥${"%.2f".format(amount)}"

/**
 * Reuses PackagesViewModel and PayNoticeDialogs with the orders screen; at most one of the
 * duplicate prompt and the order dialog shows at a time only if the view model sets one of
 * duplicateOrder and createdOrder at a time, as both are checked separately.
 */
@Composable
fun PackagesPurchaseScreen(
    onBack: () -> Unit,
    viewModel: PackagesViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // Null when the context is not an Activity; it is handed to payOrder unchanged.
    val activity = LocalContext.current as? Activity
    // The package last bought, for cancelAndCreateNew from the duplicate prompt.
    var buyingPackageId by remember { mutableIntStateOf(0) }

    // Loads the packages once each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadPackages() }
    // Must run while this screen is shown, or WeChat's answer for an order paid from the order
    // dialog never reaches onPayResult.
    PayResultEffect(viewModel)

    Scaffold(
        topBar = {
            WeTalkTopBar(
                title = { Text("套餐购买", fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                },
                actions = {
                    IconButton(onClick = viewModel::showPayHint) { Icon(Icons.Default.Info, contentDescription = "支付说明") }
                },
            )
        },
        containerColor = ThemeColor.background,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Shown above whichever branch follows, including the spinner and the empty text.
            state.error?.let { Text(it, color = Error, fontSize = 13.sp, modifier = Modifier.padding(12.dp)) }
            val packages = state.packages
            when {
                // Unlike the orders list, the spinner here replaces the grid even when packages
                // are already loaded.
                state.isLoading -> LoadingScreen()
                // Reached only when loading is over and the list is empty.
                packages.isEmpty() -> EmptyState("暂无可购买的套餐")
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The package id is stored before createOrder, so a duplicate prompt raised by
                    // that call retries with the same package.
                    val cell = PackageGridItemContent(packages) {
                        buyingPackageId = it.id
                        viewModel.createOrder(it.id)
                    }
                    // Keys come from package ids, each package spans one of the two columns, and
                    // all cells share the content type "package".
                    items(
                        count = packages.size,
                        key = ItemKeyAt({ it.id }, packages),
                        span = ItemSpanAt({ _, _ -> GridItemSpan(1) }, packages),
                        contentType = ItemContentTypeAt({ "package" }, packages),
                    ) { index -> cell(this, index) }
                }
            }
        }
    }

    // buyingPackageId starts at 0 and is set only by a buy tap on this screen, so the retry uses
    // the package last tapped here.
    state.duplicateOrder?.let { dup ->
        AlertDialog(
            onDismissRequest = viewModel::dismissDuplicate,
            confirmButton = {
                TextButton({ viewModel.cancelAndCreateNew(buyingPackageId) }) { Text("取消原订单并重新下单") }
            },
            dismissButton = { TextButton(viewModel::dismissDuplicate) { Text("关闭") } },
            title = { Text("已有待支付订单") },
            text = { Text("「${dup.packageName}」已有待支付订单 ${dup.orderNo}（${formatYuan(dup.amount)}），可在「我的订单」中继续支付。") },
        )
    }

    // The order dialog stays open after launching WeChat, showing a waiting line until the pay
    // state is cleared.
    state.createdOrder?.let { order ->
        AlertDialog(
            onDismissRequest = viewModel::clearPayState,
            confirmButton = {
                Button({ viewModel.payOrder(order.id, activity) }, enabled = !state.isPaying && !state.payLaunched) {
                    // Disabled while a pay request is running and after WeChat has been launched,
                    // so one order cannot start two payments from this dialog.
                    Text("微信支付")
                }
            },
            dismissButton = { TextButton(viewModel::clearPayState) { Text("稍后支付") } },
            title = { Text("订单已创建") },
            text = {
                Column {
                    Text("${order.packageName}（${order.hours} 小时）")
                    Text("订单号 ${order.orderNo}", fontSize = 12.sp, color = ThemeColor.textSecondary)
                    Text(formatYuan(order.amount), fontSize = 18.sp, fontWeight = FontWeight.Bold, color = BluePrimary)
                    // Shown once WeChat has been launched and no answer has cleared the pay state
                    // yet.
                    if (state.payLaunched) Text("等待微信支付结果…", fontSize = 12.sp)
                }
            },
        )
    }

    PayNoticeDialogs(state, viewModel)
}

/** The pay hint and the paid notice, shared by both package screens. */
@Composable
internal fun PayNoticeDialogs(state: PackagesUiState, viewModel: PackagesViewModel) {
    // Opened by the help icon; dismissing calls dismissPayHint.
    if (state.showPayDisabledHint) {
        AlertDialog(
            onDismissRequest = viewModel::dismissPayHint,
            confirmButton = { TextButton(viewModel::dismissPayHint) { Text("知道了") } },
            title = { Text("支付说明") },
            text = { Text("套餐通过微信支付购买，支付完成后以服务端确认的订单状态为准；未支付的订单可在「我的订单」中继续支付或取消。") },
        )
    }
    // Only the exact status paid opens this notice; any other status shows nothing here, and
    // closing it clears the pay state.
    if (state.payResultStatus == "paid") {
        AlertDialog(
            onDismissRequest = viewModel::clearPayState,
            confirmButton = { TextButton(viewModel::clearPayState) { Text("确定") } },
            title = { Text("支付成功") },
            text = { Text("套餐时长已到账") },
        )
    }
}

/**
 * Hands WeChat's pay answers to the view model. The flow replays its last value, so only answers
 * that arrive after the screen starts listening count.
 */
@Composable
internal fun PayResultEffect(viewModel: PackagesViewModel) {
    // Keyed on the view model, so the collection restarts only if another view model instance is
    // passed.
    LaunchedEffect(viewModel) {
        // The replay cache is read once at start: holding one earlier answer gives drop(1), so
        // that old answer is skipped and only the next one reaches onPayResult as its errCode; an
        // empty cache gives drop(0).
        WechatHelper.payResult.drop(WechatHelper.payResult.replayCache.size).collect { viewModel.onPayResult(it.errCode) }
    }
}

/** One package: name, hours, price with the struck original price, and the buy button. */
@Composable
internal fun PackageCard(item: PackageItem, onBuy: () -> Unit) {
    // The card fills its grid cell's width; the two-column layout comes from the grid.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(item.name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text("${item.hours} 小时", fontSize = 13.sp, color = ThemeColor.textSecondary)
            Spacer(Modifier.height(6.dp))
            // Prices are shown with two decimals by formatYuan, 129.0 becoming ¥129.00.
            Text(formatYuan(item.price), fontSize = 18.sp, fontWeight = FontWeight.Bold, color = BluePrimary)
            // The struck original price appears only when it is strictly higher than the price;
            // equal or lower values are hidden.
            if (item.originalPrice > item.price) {
                Text(
                    formatYuan(item.originalPrice),
                    fontSize = 12.sp,
                    color = ThemeColor.textSecondary,
                    textDecoration = TextDecoration.LineThrough,
                )
            }
            Spacer(Modifier.height(8.dp))
            // Calls the callback given by the grid, which records the package id and then creates
            // the order.
            Button(onBuy, Modifier.fillMaxWidth()) { Text("购买") }
        }
    }
}
