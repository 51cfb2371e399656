/*
 * The 消耗记录 page: a summary card of what the account used (records, transcribed hours,
 * voiceprint seconds, characters and the amount at the unit price), then the paged list of
 * records that BillingListContent fills, one BillingItemCard each. BillingViewModel loads the
 * first page when it is made and the next one when the last row is shown; a failed load shows its
 * text above the list until clearBillingMessageAfterDelay clears it.
 */
package com.dallaria.wetalk.ui.billing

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.data.model.BillingHistoryItem
import com.dallaria.wetalk.data.model.BillingSummary
import com.dallaria.wetalk.ui.components.SummaryValue
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.BluePrimary

/** onBackClick is wired to the top bar's back icon only. */
@Composable
fun BillingScreen(
    onBackClick: () -> Unit,
    viewModel: BillingViewModel = hiltViewModel(),
) {
    // Kept as a State, not read through a delegate, because BillingListContent reads it lazily
    // from inside the list.
    val state = viewModel.state.collectAsState()
    val uiState = state.value

    Scaffold(
        topBar = {
            WeTalkTopBar(
                title = { Text("消耗记录") },
                navigationIcon = { BillingScreenNavIcon(onBackClick) },
            )
        },
        containerColor = ThemeColor.background,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            uiState.error?.let { msg ->
                BillingScreenMessage(msg)
                // Keyed on the text, so a new message gets its own full delay.
                LaunchedEffect(msg) { clearBillingMessageAfterDelay(viewModel) }
            }
            uiState.summary?.let { BillingSummaryCard(it) }
            when {
                uiState.isLoading && uiState.items.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = BluePrimary)
                    }
                uiState.items.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("暂无消耗记录", color = ThemeColor.textSecondary, fontSize = 15.sp)
                    }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    content = BillingListContent(state, viewModel),
                )
            }
        }
    }
}

/** The totals over every record of the account, not only the loaded pages. */
@Composable
private fun BillingSummaryCard(summary: BillingSummary) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text("消耗汇总", color = ThemeColor.textPrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                SummaryValue("记录数", "${summary.total} 条")
                SummaryValue("转写时长", "%.2f 小时".format(summary.totalHours))
                SummaryValue("字数", "${summary.totalChars}")
            }
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                SummaryValue("声纹时长", "%.0f 秒".format(summary.totalVoiceprintSeconds))
                SummaryValue("单价", "¥%.2f/小时".format(summary.unitPrice))
                SummaryValue("合计", "¥%.2f".format(summary.totalAmount))
            }
        }
    }
}

/** One consumption record: when, which device and team, how long and how much text. */
@Composable
internal fun BillingItemCard(item: BillingHistoryItem) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    item.deviceNo.ifBlank { "未知设备" },
                    color = ThemeColor.textPrimary,
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    "%.0f 秒".format(item.seconds),
                    color = BluePrimary,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(item.time, color = ThemeColor.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(2.dp))
            // Only the parts the record has: the team, the voiceprint seconds, the recogniser.
            val details = listOfNotNull(
                item.storeName.takeIf { it.isNotBlank() },
                "${item.charCount} 字",
                item.voiceprintSeconds.takeIf { it > 0 }?.let { "声纹 %.0f 秒".format(it) },
                item.asrProvider.takeIf { it.isNotBlank() },
            )
            Text(details.joinToString(" · "), color = ThemeColor.textTertiary, fontSize = 12.sp)
        }
    }
}
