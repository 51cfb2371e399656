/*
 * Renders the team and personal usage-statistics screens in Compose from the state that
 * StatsViewModel exposes. Each public screen collects that state and starts its own load once on
 * entry and again from the refresh action. It shows a loading placeholder while the load is in
 * progress. The team screen hands usage stats, the store quota and an error to StoreTabContent,
 * which puts a quota block above the shared usage block; the personal screen hands over only
 * personal stats and an error. Both lead into UsageStatsSection, which derives rates, hours and
 * averages and lays them out as IconStatCard tiles inside StatsSection containers, using the
 * private formatters for seconds, bytes and counts.
 */
package com.dallaria.wetalk.ui.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BatteryFull
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PieChart
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.data.model.StoreQuota
import com.dallaria.wetalk.data.model.UsageStats
import com.dallaria.wetalk.ui.components.EmptyState
import com.dallaria.wetalk.ui.components.LoadingScreen
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.Info
import com.dallaria.wetalk.ui.theme.PurplePrimary
import com.dallaria.wetalk.ui.theme.Success
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.Warning
import kotlin.math.log10
import kotlin.math.pow

// ---- 团队统计 ----
@Composable
fun TeamStatsScreen(
    onNavigateBack: (() -> Unit)? = null,
    onPackagesClick: (() -> Unit)? = null,
    onNavigateToManage: (() -> Unit)? = null,
    viewModel: StatsViewModel = hiltViewModel(),
) {
    // Delegating to collectAsState makes every new state emission recompose this screen, so the
    // loading flag and the data below always reflect the latest emission.
    val state by viewModel.state.collectAsState()

    // The Unit key runs the load only when the screen first enters composition, not on each
    // recomposition; later reloads happen only through the refresh action.
    LaunchedEffect(Unit) { viewModel.loadTeamStats() }

    Column(modifier = Modifier.fillMaxSize()) {
        WeTalkTopBar(
            title = { Text("团队统计", fontWeight = FontWeight.SemiBold) },
            navigationIcon = onNavigateBack?.let {
                // When onNavigateBack is null the let yields null, so the top bar gets no navigation icon
                // at all instead of a button that does nothing.
                @Composable { IconButton(onClick = it) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = Icons.AutoMirrored.Filled.ArrowBack.name) } }
            },
            actions = {
                // Only team managers get the manage callback (MainNavGraph), so others see no entry.
                onNavigateToManage?.let { IconButton(onClick = it) { Icon(Icons.Default.Groups, contentDescription = "团队管理") } }
                IconButton(onClick = TeamStatsRefresh(viewModel)) {
                    // Refresh goes through the same loadTeamStats call as the initial effect, so
                    // it also drives the loading flag and swaps the content for the loading
                    // screen.
                    Icon(Icons.Default.Refresh, contentDescription = Icons.Default.Refresh.name)
                }
            },
        )
        // While loading, StoreTabContent leaves composition, so its remembered scroll state is
        // discarded and the list reopens at the top after each refresh.
        if (state.isLoading) LoadingScreen() else {
            StoreTabContent(
                stats = state.usageStats,
                quota = state.storeQuota,
                storeError = state.storeError,
                onPackagesClick = onPackagesClick,
            )
        }
    }
}

// ---- 个人统计 ----
@Composable
fun PersonalStatsScreen(
    onNavigateBack: (() -> Unit)? = null,
    viewModel: StatsViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()

    // This mirrors the team screen but calls loadPersonalStats, and it reads the personal fields
    // of the same state object rather than the store fields.
    LaunchedEffect(Unit) { viewModel.loadPersonalStats() }

    Column(modifier = Modifier.fillMaxSize()) {
        WeTalkTopBar(
            title = { Text("个人统计", fontWeight = FontWeight.SemiBold) },
            navigationIcon = onNavigateBack?.let {
                @Composable { IconButton(onClick = it) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = Icons.AutoMirrored.Filled.ArrowBack.name) } }
            },
            actions = {
                IconButton(onClick = PersonalStatsRefresh(viewModel)) {
                    Icon(Icons.Default.Refresh, contentDescription = Icons.Default.Refresh.name)
                }
            },
        )
        // Only personalStats and personalError reach the content; quota data is never shown here,
        // even if the state holds it.
        if (state.isLoading) LoadingScreen() else {
            PersonalTabContent(
                stats = state.personalStats,
                error = state.personalError,
            )
        }
    }
}

// ---- 格式化 ----
private fun formatHoursMinutes(totalSeconds: Int): String {
    // Integer division drops leftover seconds, so for example 3725 gives h = 1 and m = (3725 %
    // 3600) / 60 = 2.
    val h = totalSeconds / 3600
    val m = (totalSeconds % 3600) / 60
    return buildString {
        // The hour part appears only when at least one full hour exists, so 59 seconds renders as
        // just "0分钟" and 3725 renders as "1小时2分钟".
        if (h > 0) append("${h}小时")
        append("${m}分钟")
    }
}

private fun formatHoursMinutesD(totalSeconds: Double): String {
    // Double.toInt truncates toward zero, so 119.9 seconds becomes 119 and is shown as one minute.
    return formatHoursMinutes(totalSeconds.toInt())
}

private fun formatFileSize(bytes: Long): String {
    // Zero and negative sizes both short-circuit here, which also keeps log10 away from
    // non-positive input.
    if (bytes <= 0) return "0 B"
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    // The base-1024 exponent comes from log10(bytes) / log10(1024), truncated and clamped to the
    // last unit; for example 1536 gives about 1.06, so group 1 (KB), and anything past the TB
    // range still uses TB.
    val digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt().coerceIn(0, units.lastIndex)
    val value = bytes.toDouble() / 1024.0.pow(digitGroups.toDouble())
    // Plain bytes are shown as a grouped integer with no decimals, while larger units use two
    // decimals; 1536 bytes becomes 1536 / 1024 = "1.50 KB".
    return if (digitGroups == 0) "${formatNumber(bytes)} ${units[digitGroups]}" else "${"%.2f".format(value)} ${units[digitGroups]}"
}

/**
 * 格式化数字为带千分位分隔符的字符串
 */
private fun formatNumber(num: Long): String {
    // The grouping separator comes from the default locale, so 1234567 shows as "1,234,567" in a
    // comma-grouping locale but may differ elsewhere.
    return String.format("%,d", num)
}

// ---- StoreTab ----
@Composable
private fun StoreTabContent(
    stats: UsageStats?,
    quota: StoreQuota?,
    storeError: String?,
    onPackagesClick: (() -> Unit)?,
) {
    // The full-screen empty state is used only when nothing at all was loaded; any partial data
    // falls through to the normal layout.
    if (storeError != null && stats == null && quota == null) {
        EmptyState(storeError)
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(ThemeColor.background)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // 额度信息
        if (quota != null && quota.hasQuota) {
            // Quota is only shown when hasQuota is set; otherwise the team view begins directly
            // with usage statistics.
            QuotaSection(quota, onPackagesClick)
        }

        // 使用统计
        if (stats != null) {
            // The team view tints its recording block with BluePrimary, while the personal view
            // passes Info, so the two screens can be told apart.
            UsageStatsSection(stats, BluePrimary)
        } else if (storeError != null) {
            // The inline error appears only when usage stats are missing; if stats exist, a store
            // error is not displayed at all.
            Text(storeError, color = Error, modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(8.dp))
    }
}

// ---- PersonalTab ----
@Composable
private fun PersonalTabContent(stats: UsageStats?, error: String?) {
    // An error with no stats gets the error text, while no error and no stats falls through to the
    // generic no-data message below.
    if (error != null && stats == null) {
        EmptyState(error)
        return
    }
    if (stats == null) {
        EmptyState("暂无个人统计数据")
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(ThemeColor.background)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Personal stats have no quota block, so this column holds only the shared usage section.
        UsageStatsSection(stats, Info)
        Spacer(Modifier.height(8.dp))
    }
}

// ---- 额度区块 ----
@Composable
private fun QuotaSection(quota: StoreQuota, onRecharge: (() -> Unit)? = null) {
    // Seconds are converted to fractional hours because quotaHours is compared and displayed in
    // hours; 7200 used seconds with a 10-hour quota gives 2.0 hours and 20.0 percent.
    val usedHours = quota.usedSeconds / 3600.0
    // A zero or negative quota reports 0 percent instead of dividing by zero; over-use can push
    // this above 100.
    val percentUsed = if (quota.quotaHours > 0) (usedHours / quota.quotaHours) * 100 else 0.0
    val remainingHours = quota.remainingSeconds / 3600.0

    val quotaColor = when {
        // Quota is treated as unusable when it is explicitly disallowed or its total is zero,
        // whatever the remaining seconds.
        !quota.allowed || quota.quotaHours == 0.0 -> Error
        // The warning threshold is one day of seconds per physical device, so 2 devices need at
        // least 172800 seconds; 100000 remaining turns yellow, and with 0 devices only a negative
        // remainder would warn.
        quota.remainingSeconds < quota.physicalDeviceCount * 86400 -> Warning
        else -> Success
    }

    val statusText = when {
        // These conditions must stay in step with quotaColor and isInsufficient; the wording also
        // matters because IconStatCard highlights sub text containing "不可用" or "不足".
        !quota.allowed || quota.quotaHours == 0.0 -> "转录不可用，请及时充值"
        quota.remainingSeconds < quota.physicalDeviceCount * 86400 -> "剩余额度不足，请及时充值"
        else -> "额度充足"
    }

    // This merges the error and warning branches, so the recharge button appears exactly when the
    // status text is not the sufficient one.
    val isInsufficient = !quota.allowed || quota.quotaHours == 0.0 ||
        quota.remainingSeconds < quota.physicalDeviceCount * 86400

    StatsSection(
        title = "转录额度",
        icon = Icons.Default.PieChart,
        sectionColor = BluePrimary,
    ) {
        // 进度条
        Box(
            Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(quotaColor.copy(alpha = 0.15f))
        ) {
            // The filled width is clamped to 0..1, so an over-used quota fills the bar completely
            // even though the percentage text can exceed 100.
            Box(
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(if (quota.quotaHours > 0) (usedHours / quota.quotaHours).toFloat().coerceIn(0f, 1f) else 0f)
                    .clip(RoundedCornerShape(4.dp))
                    .background(quotaColor)
            )
        }

        Spacer(Modifier.height(8.dp))

        // 已用/总额 + 使用率
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                "已用 ${"%.1f".format(usedHours)} / ${"%.1f".format(quota.quotaHours)} 小时",
                style = MaterialTheme.typography.labelMedium,
                color = ThemeColor.textSecondary,
            )
            Text(
                "${"%.1f".format(percentUsed)}%",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = quotaColor,
            )
        }

        Spacer(Modifier.height(12.dp))

        // 统计卡片行1
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // statusText is passed as the sub line together with quotaColor, so the warning
            // wording is highlighted only when the color is Error or Warning.
            IconStatCard(
                icon = Icons.Default.BatteryFull,
                label = "剩余额度",
                value = "${"%.1f".format(remainingHours)} 小时",
                sub = statusText,
                color = quotaColor,
                modifier = Modifier.weight(1f),
            )
            IconStatCard(
                icon = Icons.Default.Devices,
                label = "设备数量",
                value = "${quota.physicalDeviceCount}",
                sub = "台设备",
                color = BluePrimary,
                modifier = Modifier.weight(1f),
            )
        }

        // 充值按钮 - 额度不足或不可用时显示
        if (isInsufficient && onRecharge != null) {
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = onRecharge,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = BluePrimary),
                shape = RoundedCornerShape(8.dp),
            ) {
                Text("申请赠送", fontWeight = FontWeight.Bold)
            }
        }
    }
}

// ---- 使用统计区块（核心：所有 tab 共用）----
@Composable
private fun UsageStatsSection(stats: UsageStats, sectionColor: Color) {
    val rc = stats.recordingCount
    val tc = stats.transcriptionCount
    val recHours = stats.recordingSeconds / 3600.0
    val transHours = stats.transcriptionSeconds / 3600.0
    // The transcription rate compares transcription count to recording count and falls back to 0
    // when there are no recordings; 45 of 60 gives 75.0 percent.
    val transRate = if (rc > 0) (tc.toDouble() / rc) * 100 else 0.0
    // This is integer division, so the average drops the remainder: 1000 characters over 3
    // transcriptions averages 333.
    val avgChars = if (tc > 0) stats.transcriptionChars / tc else 0

    // ---- 录音统计 ----
    StatsSection(title = "录音统计", icon = Icons.Default.Mic, sectionColor = sectionColor) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            IconStatCard(
                icon = Icons.Default.LibraryMusic,
                label = "录音总数",
                value = formatNumber(rc.toLong()),
                sub = "已转录 ${formatNumber(tc.toLong())} 条",
                color = sectionColor,
                modifier = Modifier.weight(1f),
            )
            // Recording seconds go straight to the integer formatter, whereas transcription and
            // voiceprint seconds pass through the Double variant.
            IconStatCard(
                icon = Icons.Default.Schedule,
                label = "录音时长",
                value = formatHoursMinutes(stats.recordingSeconds),
                sub = "≈ ${"%.2f".format(recHours)} 小时",
                color = sectionColor,
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            IconStatCard(
                icon = Icons.Default.Storage,
                label = "文件大小",
                value = formatFileSize(stats.fileSize),
                sub = "${stats.fileSize} 字节",
                color = sectionColor,
                modifier = Modifier.weight(1f),
            )
            IconStatCard(
                icon = Icons.Default.Percent,
                label = "转录率",
                value = "${"%.1f".format(transRate)}%",
                sub = "$tc / $rc 条",
                color = when {
                    // Rates of 80 percent or more are green and 50 to under 80 are yellow, so 75.0
                    // percent shows in Warning; anything lower stays in the secondary text color.
                    transRate >= 80 -> Success
                    transRate >= 50 -> Warning
                    else -> ThemeColor.textSecondary
                },
                modifier = Modifier.weight(1f),
            )
        }
    }

    // ---- 转录统计 ----
    StatsSection(title = "转录统计", icon = Icons.Default.Description, sectionColor = Success) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            IconStatCard(
                icon = Icons.Default.CheckCircle,
                label = "已转录",
                value = formatNumber(tc.toLong()),
                sub = "共 ${formatNumber(stats.transcriptionChars.toLong())} 字",
                color = Success,
                modifier = Modifier.weight(1f),
            )
            IconStatCard(
                icon = Icons.Default.Timer,
                label = "转录时长",
                value = formatHoursMinutesD(stats.transcriptionSeconds),
                sub = "≈ ${"%.2f".format(transHours)} 小时",
                color = Success,
                modifier = Modifier.weight(1f),
            )
        }
        Spacer(Modifier.height(10.dp))
        // This card takes the full width instead of a weighted share because it sits alone below
        // the row.
        IconStatCard(
            icon = Icons.Default.TextFields,
            label = "转录总字数",
            value = formatNumber(stats.transcriptionChars.toLong()),
            sub = "平均 ${formatNumber(avgChars.toLong())} 字/条",
            color = BluePrimary,
            modifier = Modifier.fillMaxWidth(),
        )
    }

    // ---- 声纹识别（仅有数据时显示）----
    if (stats.voiceprintCount > 0) {
        val vpHours = stats.voiceprintSeconds / 3600.0
        // The voiceprint share is measured against transcriptions, not recordings, and is not
        // capped, so it can exceed 100 percent.
        val vpRate = if (tc > 0) (stats.voiceprintCount.toDouble() / tc) * 100 else 0.0

        StatsSection(title = "声纹识别", icon = Icons.Default.RecordVoiceOver, sectionColor = PurplePrimary) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                IconStatCard(
                    icon = Icons.Default.Person,
                    label = "声纹识别次数",
                    value = formatNumber(stats.voiceprintCount.toLong()),
                    sub = "占转录比 ${"%.1f".format(vpRate)}%",
                    color = PurplePrimary,
                    modifier = Modifier.weight(1f),
                )
                IconStatCard(
                    icon = Icons.Default.Timer,
                    label = "声纹识别时长",
                    value = formatHoursMinutesD(stats.voiceprintSeconds),
                    sub = "≈ ${"%.2f".format(vpHours)} 小时",
                    color = PurplePrimary,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// ---- 通用区块容器 ----
@Composable
private fun StatsSection(
    title: String,
    icon: ImageVector,
    sectionColor: Color,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The content lambda runs in a ColumnScope with no automatic spacing, which is why callers
    // insert their own Spacers between rows.
    Column {
        // 区块标题
        Row(
            Modifier.padding(start = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(28.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(sectionColor.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative and has no content description, since the title text next
                // to it already names the section.
                Icon(icon, contentDescription = null, tint = sectionColor, modifier = Modifier.size(16.dp))
            }
            Spacer(Modifier.width(8.dp))
            Text(
                title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = ThemeColor.textPrimary,
            )
        }

        // 内容卡片
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = ThemeColor.cardBackground,
            tonalElevation = 0.dp,
            shadowElevation = 1.dp,
        ) {
            // Callers rely on this 16dp inner padding and on the fillMaxWidth surface so that
            // weighted cards split the full card width.
            Column(modifier = Modifier.padding(16.dp)) {
                content()
            }
        }
    }
}

// ---- 带图标的统计卡片 ----
@Composable
private fun IconStatCard(
    icon: ImageVector,
    label: String,
    value: String,
    sub: String = "",
    color: Color = BluePrimary,
    modifier: Modifier = Modifier,
) {
    // Callers pass Modifier.weight(1f) inside rows so that paired cards get equal widths; the
    // light tint is derived from the same color as the icon.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = color.copy(alpha = 0.05f),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // 标签 + 图标
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(color.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(14.dp))
                }
                Spacer(Modifier.width(6.dp))
                Text(label, style = MaterialTheme.typography.labelSmall, color = ThemeColor.textSecondary)
            }
            Spacer(Modifier.height(8.dp))

            // 大数字
            Text(
                value,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = ThemeColor.textPrimary,
                maxLines = 1,
            )
            // An empty sub string skips both the spacer and the text, so cards without a sub line
            // stay compact.
            if (sub.isNotEmpty()) {
                Spacer(Modifier.height(2.dp))
                // Warning wording is colored only if the card's color is Error or Warning; the
                // same text on a card of any other color stays in the secondary text color.
                Text(
                    sub,
                    style = MaterialTheme.typography.labelSmall,
                    color = when {
                        // 警示文案仅在错误/警告色时高亮
                        sub.startsWith("⚠") || sub.contains("不可用") || sub.contains("不足") ->
                            if (color == Error || color == Warning) color else ThemeColor.textSecondary
                        else -> ThemeColor.textSecondary
                    },
                    maxLines = 2,
                )
            }
        }
    }
}
