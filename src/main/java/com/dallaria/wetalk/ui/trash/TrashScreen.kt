/*
 * Shows the recycle bin as a Compose screen driven by TrashViewModel: it asks the model to load
 * once on entry, collects its state, and renders a result banner, a fixed retention note, then a
 * spinner, an empty placeholder or a lazy list of cards. Each card turns raw server fields into
 * display text through the private helpers, including a countdown to automatic purge at deletion
 * time plus TRASH_KEEP_DAYS. Restore calls the model directly. Purge and clear-all first pass
 * through confirmation dialogs whose visibility is local remembered state. The model's isBusy
 * flag disables every action button while a request is in flight.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.data.model.TrashItem
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.Success
import com.dallaria.wetalk.ui.theme.Warning
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlinx.coroutines.delay

// 服务端返回的常见时间格式。
private val trashTimeParsers = listOf(
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US),
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US),
)

/** 回收站保留天数，到期后自动彻底删除。 */
private const val TRASH_KEEP_DAYS = 7L

/**
 * Tries the patterns in list order and returns epoch millis from the first one that parses; null,
 * empty or blank input gives null. SimpleDateFormat.parse(String) accepts a match on a leading
 * prefix, so text carrying a fraction of a second is taken by the first pattern and the fraction
 * is ignored. Times are read in the device's default time zone.
 */
private fun parseTrashTime(text: String?): Long? {
    // The blank check runs before trimming, so padded but otherwise valid text still reaches the
    // parsers.
    val clean = text?.takeIf { it.isNotBlank() }?.trim() ?: return null
    for (parser in trashTimeParsers) {
        try {
            // A mismatch throws ParseException, which is swallowed so the next pattern gets a try.
            return parser.parse(clean)?.time
        } catch (_: Exception) {
            continue
        }
    }
    // Reached only when every pattern failed.
    return null
}

/**
 * Normalises any accepted timestamp to the single "yyyy-MM-dd HH:mm:ss" layout. Unparseable text
 * is shown as received, a blank string stays blank, and only null becomes "--".
 */
private fun formatTrashTime(text: String?): String {
    val millis = parseTrashTime(text)
    return if (millis != null) {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))
    } else {
        text ?: "--"
    }
}

/** 距离自动彻底删除（删除时间 + 7 天）的剩余时间，展示为人话。 */
private fun trashCountdown(deletedAt: String?): String {
    val deletedMillis = parseTrashTime(deletedAt) ?: return "--"
    // 7 days × 86,400,000 ms = 604,800,000 ms after the deletion time.
    val purgeAt = deletedMillis + TRASH_KEEP_DAYS * 86_400_000L
    val remainingMs = purgeAt - System.currentTimeMillis()
    // TrashCard compares against this exact string to pick the warning colour, so the two must
    // change together.
    if (remainingMs <= 0) return "已到期"
    val dayMs = 86_400_000L
    // Exactly one day remaining (86,400,000 ms) is not below dayMs, so it reads as "1 天" rather
    // than hours.
    return if (remainingMs < dayMs) {
        // Ceiling division into whole hours: 90 minutes = 5,400,000 ms gives (5,400,000 +
        // 3,599,999) / 3,600,000 = 2 hours.
        val hours = max(1L, (remainingMs + 3_600_000L - 1L) / 3_600_000L)
        "$hours 小时后删除"
    } else {
        // Ceiling division into days: 1.5 days remaining shows 2 days, and anything from 24 h up
        // to 48 h shows 2 days.
        val days = (remainingMs + dayMs - 1L) / dayMs
        "$days 天后删除"
    }
}

/**
 * Splits seconds into minutes and remainder with no hour unit: 125 gives "2分5秒", 45 gives "45秒",
 * 3725 gives "62分5秒".
 */
private fun formatDuration(seconds: Int): String {
    val m = seconds / 60
    val s = seconds % 60
    return (if (m > 0) "${m}分" else "") + "${s}秒"
}

/** 字节数转人话（B / KB / MB / GB / TB），1024 进制。 */
private fun formatFileSize(bytes: Int): String {
    // Zero and negative sizes both print "0 B" and avoid log10 of a non-positive number.
    if (bytes <= 0) return "0 B"
    val kb = 1024.0
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    // The unit index is the integer part of log base 1024 of the size. For 1,536 bytes,
    // log10(1536) / log10(1024) ≈ 1.058, so the index is 1 and the value is 1.50 KB.
    val digitGroups = (log10(bytes.toDouble()) / log10(kb)).toInt().coerceIn(0, units.lastIndex)
    val value = bytes / kb.pow(digitGroups)
    // Plain bytes are printed as the integer itself, without decimals.
    return if (digitGroups == 0) {
        "$bytes ${units[0]}"
    } else {
        "${"%.2f".format(value)} ${units[digitGroups]}"
    }
}

/** 剔除扩展名，只保留录音名称。 */
private fun TrashItem.fileName(): String {
    // Shadows the property of the same name as an extension, so call sites use fileName() to get
    // the stripped form.
    val name = this.fileName.trim()
    val dot = name.lastIndexOf('.')
    // Requiring dot > 0 keeps names that only start with a dot whole; "a.b.m4a" becomes "a.b"
    // because only the last extension is removed.
    return if (dot > 0) name.substring(0, dot) else name
}

/**
 * Entry composable. onBack only wires the top-bar arrow, and the view model is supplied by Hilt
 * unless a caller passes one.
 */
@Composable
fun TrashScreen(
    onBack: () -> Unit = {},
    viewModel: TrashViewModel = hiltViewModel(),
) {
    val uiState by viewModel.state.collectAsState()
    // Holds the eventId waiting for purge confirmation; a non-null value is what makes the purge
    // dialog appear.
    val pendingDeleteId = remember { mutableStateOf<String?>(null) }
    var showClearConfirm by remember { mutableStateOf(false) }

    // The Unit key runs loadTrash once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadTrash() }

    Scaffold(
        topBar = {
            WeTalkTopBar(
                title = { Text("回收站") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    if (uiState.items.isNotEmpty()) {
                        // Hidden when the list is empty and disabled while a mutation runs, so
                        // clear-all cannot be stacked on a pending request.
                        TextButton(
                            onClick = { showClearConfirm = true },
                            enabled = !uiState.isBusy,
                        ) {
                            Text("清空", color = Error, fontSize = 13.sp)
                        }
                    }
                },
            )
        },
        containerColor = ThemeColor.background,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // 操作反馈（恢复 / 删除 / 清空结果），成功/失败用不同底色区分。
            val message = uiState.message
            // Colour is chosen by keyword match on the text: messages containing 成功, 已恢复, 已彻底 or
            // 已清空 get the success tint, and anything else, such as "恢复失败", gets the error tint.
            if (message != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = if (message.contains("成功") || message.contains("已恢复") ||
                        message.contains("已彻底") || message.contains("已清空")
                    ) Success.copy(alpha = 0.1f)
                    else Error.copy(alpha = 0.1f),
                ) {
                    Text(
                        message,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    )
                }
                // Keyed on the message text, so a different message restarts the 2.5 s timer. An
                // identical text arriving before it fires does not restart it. The effect is
                // cancelled if the message becomes null first.
                LaunchedEffect(message) {
                    delay(2500)
                    viewModel.consumeMessage()
                }
            }

            // 顶部说明：回收站保留策略。
            Box(
                Modifier.fillMaxWidth()
                    .background(ThemeColor.cardBackground)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                Text(
                    "回收站中的录音将保留 $TRASH_KEEP_DAYS 天，到期后自动彻底删除",
                    color = ThemeColor.textSecondary,
                    fontSize = 12.sp,
                )
            }

            when {
                // Loading wins over content, so the old list is hidden during any reload.
                uiState.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = BluePrimary)
                }
                uiState.items.isEmpty() -> Box(
                    Modifier.fillMaxSize().padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Default.Delete, contentDescription = null,
                            modifier = Modifier.size(56.dp), tint = ThemeColor.textDisabled,
                        )
                        Spacer(Modifier.height(12.dp))
                        Text("回收站是空的", color = ThemeColor.textSecondary, fontSize = 15.sp)
                    }
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Items are keyed by eventId so rows keep their identity as entries disappear.
                    // LazyColumn rejects duplicate keys, so eventIds must be unique within the
                    // list.
                    items(uiState.items, key = { it.eventId }) { item ->
                        TrashCard(
                            item = item,
                            isBusy = uiState.isBusy,
                            onRestore = { viewModel.restore(item.eventId) },
                            onDelete = { pendingDeleteId.value = item.eventId },
                        )
                    }
                }
            }
        }
    }

    // 彻底删除二次确认：彻底删除不可恢复，必须点确认。
    pendingDeleteId.value?.let { deleteId ->
        AlertDialog(
            onDismissRequest = { pendingDeleteId.value = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.permanentDelete(deleteId)
                    pendingDeleteId.value = null
                }) { Text("彻底删除", color = Error) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteId.value = null }) { Text("取消") }
            },
            title = { Text("彻底删除") },
            text = { Text("彻底删除后将无法恢复，确定要删除这条回收站录音吗？") },
        )
    }

    // 清空二次确认：全部彻底删除且不可恢复，必须点确认。
    if (showClearConfirm) {
        // The count in the text is the list size at the time the dialog composes. Confirming calls
        // clearTrash and closes the dialog at once, without waiting for the result.
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            confirmButton = {
                TextButton(onClick = { viewModel.clearTrash(); showClearConfirm = false }) {
                    Text("确认清空", color = Error)
                }
            },
            dismissButton = {
                TextButton(onClick = { showClearConfirm = false }) { Text("取消") }
            },
            title = { Text("⚠️ 清空回收站") },
            text = {
                Text("将彻底删除回收站中全部 ${uiState.items.size} 条录音，且无法恢复。确定清空吗？")
            },
        )
    }
}

/**
 * One bin entry. The countdown is computed from the clock only when the card composes, so it does
 * not tick on its own while the screen stays open.
 */
@Composable
internal fun TrashCard(
    item: TrashItem,
    isBusy: Boolean,
    onRestore: () -> Unit,
    onDelete: () -> Unit,
) {
    val countdown = trashCountdown(item.deletedAt)
    // 不足一天 / 已到期 用警示色，提醒用户尽快恢复或手动删除。
    val countdownColor = when {
        // Relies on trashCountdown's wording: "小时" appears only in the under-a-day branch, so
        // expired or same-day items get the warning colour.
        countdown == "已到期" || countdown.contains("小时") -> Warning
        else -> ThemeColor.textSecondary
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.Start) {
            // 顶行：类型徽章（会议/电话）+ 录音时长。
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    shape = RoundedCornerShape(5.dp),
                    color = BluePrimary.copy(alpha = 0.1f),
                ) {
                    // Only the exact value "telephone" shows 电话; any other value falls back to 会议.
                    Text(
                        if (item.recordType == "telephone") "电话" else "会议",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                        color = BluePrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Spacer(Modifier.weight(1f))
                Text(
                    text = formatDuration(item.seconds),
                    color = BluePrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            Spacer(Modifier.height(6.dp))
            // 录音名称，剔除文件后缀。
            Text(
                text = item.fileName(),
                color = ThemeColor.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            Spacer(Modifier.height(6.dp))
            // 元信息：开始 | 大小同一行，删除时间单独一行。
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Equal weights split the row in half between start time and size, each ellipsised
                // by TrashMeta.
                TrashMeta(Icons.Default.Schedule, "开始 ${formatTrashTime(item.startTime)}", modifier = Modifier.weight(1f))
                TrashMeta(Icons.Default.Storage, formatFileSize(item.fileSize), modifier = Modifier.weight(1f))
            }
            Spacer(Modifier.height(2.dp))
            TrashMeta(Icons.Default.Delete, "删除于 ${formatTrashTime(item.deletedAt)}")

            // 底行：到期倒计时 + 操作按钮。
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "⏳ $countdown",
                    modifier = Modifier.weight(1f),
                    color = countdownColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Restore is reversible, so it calls straight through with no confirmation,
                // disabled during any mutation.
                TextButton(
                    onClick = onRestore,
                    enabled = !isBusy,
                    contentPadding = PaddingValues(horizontal = 8.dp),
                ) {
                    Icon(Icons.Default.Restore, contentDescription = null, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(2.dp))
                    Text("恢复", fontSize = 12.sp)
                }
                // onDelete only records the id in pendingDeleteId; the actual purge waits for the
                // dialog's confirm button.
                TextButton(
                    onClick = onDelete,
                    enabled = !isBusy,
                    contentPadding = PaddingValues(horizontal = 8.dp),
                ) {
                    Icon(Icons.Default.DeleteForever, contentDescription = null, modifier = Modifier.size(14.dp), tint = ThemeColor.textSecondary)
                    Spacer(Modifier.width(2.dp))
                    Text("彻底删除", fontSize = 12.sp, color = ThemeColor.textSecondary)
                }
            }
        }
    }
}

/** 元信息单元：小图标 + 文本。 */
@Composable
private fun TrashMeta(icon: ImageVector, value: String, modifier: Modifier = Modifier) {
    // Text is capped at one line with an ellipsis, so long values never push the card taller.
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(13.dp), tint = ThemeColor.textTertiary)
        Spacer(Modifier.width(4.dp))
        Text(value, color = ThemeColor.textSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
