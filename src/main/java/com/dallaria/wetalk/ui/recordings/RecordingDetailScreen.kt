/*
 * One recording's detail screen: its facts (file, device, times, status, employee), a player for
 * its audio, the transcribe and summarize actions with the summary, the violation banner and its
 * navigation dialog, and the transcript as two tabs (分段详情: the segments; 说话人: the speakers).
 * The top bar toggles voiceprint extraction mode, in which tapping a segment or speaker opens the
 * extract dialog (name, role type, member, preview text and audio) that creates, or updates, a
 * voiceprint role and then transcribes again with voiceprints; it also opens the delete dialog,
 * which moves the recording to the trash and leaves. The dialogs' states are plain MutableState
 * holders handed to the one-purpose pieces of this package.
 */
package com.dallaria.wetalk.ui.recordings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.dallaria.wetalk.data.model.RecordingDetail
import com.dallaria.wetalk.data.model.TranscriptionSegment
import com.dallaria.wetalk.ui.theme.BlueSurface
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.Error
import java.io.File
import kotlinx.coroutines.launch

/** Role types a voiceprint can be extracted as, key to label. */
private val voiceprintRoleTypes = listOf("member" to "成员", "customer" to "客户", "other" to "其他")

/** Items above the segments in the transcript list; locating a segment scrolls past them. */
private const val HEADER_ITEMS = 2

/**
 * onBack leaves the screen (also after a delete); the view model is Hilt's unless a caller passes
 * one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordingDetailScreen(
    eventId: String,
    onBack: () -> Unit,
    viewModel: RecordingsViewModel = hiltViewModel(),
) {
    val state by viewModel.detailState.collectAsState()
    val context = LocalContext.current
    LaunchedEffect(eventId) { viewModel.loadDetail(eventId) }

    val selectedTab = remember { mutableIntStateOf(0) }
    val extractVoiceprintMode = remember { mutableStateOf(false) }
    val extractDialogVisible = remember { mutableStateOf(false) }
    val extractSegmentIndex = remember { mutableIntStateOf(0) }
    val extractSpeakerId = remember { mutableStateOf("") }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val vioNavOpen = remember { mutableStateOf(false) }
    val highlightedSeg = remember { mutableIntStateOf(-1) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val onSpeakerSelected = remember { speakerSelectedCallback(extractSegmentIndex, extractSpeakerId, extractDialogVisible) }

    val recording = state.recording
    val segments = recording?.transcription?.segments.orEmpty()
    val vioItems = remember(recording) { recording?.let { violationNavItemsOf(it) }.orEmpty() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("录音详情") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                },
                actions = {
                    if (vioItems.isNotEmpty()) {
                        IconButton(onClick = { vioNavOpen.value = true }) {
                            Icon(Icons.Default.Warning, contentDescription = "违规定位", tint = Error)
                        }
                    }
                    IconButton(onClick = remember { ToggleExtractVoiceprintModeAction(extractVoiceprintMode) }) {
                        ExtractVoiceprintModeIcon(extractVoiceprintMode)
                    }
                    IconButton(onClick = { showDeleteDialog.value = true }) {
                        Icon(Icons.Default.Delete, contentDescription = "删除")
                    }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            when {
                recording != null -> DetailBody(
                    recording = recording,
                    state = state,
                    viewModel = viewModel,
                    listState = listState,
                    selectedTab = selectedTab,
                    extractVoiceprintMode = extractVoiceprintMode,
                    highlightedSeg = highlightedSeg.intValue,
                    onViolationClick = { vioNavOpen.value = true },
                    // Outside extract mode a tap on a segment or speaker does nothing.
                    onSegmentClick = if (extractVoiceprintMode.value) onSpeakerSelected else SegmentsListNoOp,
                    onSpeakerClick = if (extractVoiceprintMode.value) onSpeakerSelected else TranscriptionTabNoOpHandler,
                )
                state.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                else -> Text(
                    text = state.error ?: "录音不存在",
                    modifier = Modifier.align(Alignment.Center),
                    color = ThemeColor.textSecondary,
                )
            }
        }
    }

    if (showDeleteDialog.value) {
        val hide = remember { HideDeleteDialogAction(showDeleteDialog) }
        AlertDialog(
            onDismissRequest = hide,
            title = { Text("删除录音") },
            text = { Text("确定删除该录音吗？删除后可在回收站中恢复。") },
            confirmButton = {
                TextButton(onClick = SoftDeleteAction(viewModel, eventId, showDeleteDialog, context, onBack)) {
                    Text("删除", color = Error)
                }
            },
            dismissButton = { TextButton(onClick = hide) { Text("取消") } },
        )
    }

    if (vioNavOpen.value) {
        val dismiss = remember { VioNavDismissAction(vioNavOpen) }
        // Locating closes the dialog, shows the segments tab and scrolls to the segment.
        val locate: (Int) -> Unit = { segIdx ->
            vioNavOpen.value = false
            selectedTab.intValue = 0
            highlightedSeg.intValue = segIdx
            scope.launch { listState.animateScrollToItem(HEADER_ITEMS + segIdx) }
        }
        Dialog(onDismissRequest = dismiss) {
            Surface(shape = RoundedCornerShape(16.dp), color = ThemeColor.surface) {
                ViolationNavDialogContent(
                    list = vioItems,
                    onDismiss = dismiss,
                    onLocate = { i -> vioItems.getOrNull(i)?.segs?.firstOrNull()?.let { ViolationNavLocateAction(locate, it)() } },
                )
            }
        }
    }

    if (extractDialogVisible.value && recording != null) {
        ExtractVoiceprintDialog(
            eventId = eventId,
            state = state,
            segments = segments,
            speakerId = extractSpeakerId.value,
            segIdx = extractSegmentIndex.intValue,
            viewModel = viewModel,
            context = context,
            extractDialogVisible = extractDialogVisible,
            extractVoiceprintMode = extractVoiceprintMode,
        )
    }
}

/** The recording's facts, player, actions and summary, then the transcript tabs, in one list. */
@Composable
private fun DetailBody(
    recording: RecordingDetail,
    state: RecordingDetailUiState,
    viewModel: RecordingsViewModel,
    listState: LazyListState,
    selectedTab: MutableIntState,
    extractVoiceprintMode: MutableState<Boolean>,
    highlightedSeg: Int,
    onViolationClick: () -> Unit,
    onSegmentClick: (Int, String) -> Unit,
    onSpeakerClick: (Int, String) -> Unit,
) {
    val segments = recording.transcription?.segments.orEmpty()
    val hits = recording.violationResult?.keywords.orEmpty().map { VioPattern(it.category, it.keyword) }
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                InfoCard(recording)
                AudioPlayer(viewModel.getAudioUrl(recording.eventId))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = { viewModel.transcribe(recording.eventId) },
                        enabled = !state.isTranscribing,
                    ) { Text(if (state.isTranscribing) "转写中…" else if (segments.isEmpty()) "转写" else "重新转写") }
                    OutlinedButton(
                        onClick = { viewModel.summarize(recording.eventId) },
                        enabled = segments.isNotEmpty() && !state.isSummarizing,
                    ) { Text(if (state.isSummarizing) "总结中…" else "生成总结") }
                }
                recording.transcription?.summary?.takeIf { it.isNotBlank() }?.let { summary ->
                    Card(colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground)) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text("总结", style = MaterialTheme.typography.titleSmall, color = ThemeColor.textPrimary)
                            Text(summary, color = ThemeColor.textPrimary)
                        }
                    }
                }
                if (recording.hasViolation) {
                    Text(
                        text = "违规: ${recording.violationSummary}",
                        modifier = Modifier.clickable(onClick = onViolationClick),
                        color = Error,
                    )
                }
                if (extractVoiceprintMode.value) {
                    Text("声纹提取模式：点击一段话或说话人提取其声纹", color = ThemeColor.textSecondary)
                }
            }
        }
        item {
            TabRow(selectedTabIndex = selectedTab.intValue) {
                RecordingDetailTabsContent(selectedTab, extractVoiceprintMode)
            }
        }
        if (segments.isEmpty()) {
            item { Text("暂无转写内容", color = ThemeColor.textSecondary, modifier = Modifier.padding(vertical = 16.dp)) }
        } else if (selectedTab.intValue == 0) {
            itemsIndexed(segments) { idx, seg ->
                SegmentRow(seg, hits, highlighted = idx == highlightedSeg, onClick = { onSegmentClick(idx, seg.speaker) })
            }
        } else {
            // One row per speaker, in order of first appearance; a tap picks its first segment.
            val speakers = segments.withIndex().distinctBy { it.value.speaker }
            itemsIndexed(speakers) { _, (firstIdx, seg) ->
                val count = segments.count { it.speaker == seg.speaker }
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { onSpeakerClick(firstIdx, seg.speaker) },
                    colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
                ) {
                    Text("${seg.speaker}（$count 段）", modifier = Modifier.padding(12.dp), color = ThemeColor.textPrimary)
                }
            }
        }
    }
}

@Composable
private fun InfoCard(r: RecordingDetail) {
    Card(colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground)) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            Text(r.fileName.ifBlank { r.eventId }, style = MaterialTheme.typography.titleSmall, color = ThemeColor.textPrimary)
            val lines = listOf(
                "设备" to r.deviceNo,
                "员工" to (r.employeeName ?: ""),
                "开始" to r.startTime,
                "结束" to r.stopTime,
                "时长" to formatSeconds(r.seconds),
                "状态" to r.status,
            )
            lines.filter { it.second.isNotBlank() }.forEach { (k, v) ->
                Text("$k：$v", color = ThemeColor.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** The player is built on the first tap, so opening a detail costs no decoder. */
@Composable
private fun AudioPlayer(url: String) {
    val context = LocalContext.current
    val player = remember { mutableStateOf<ExoPlayer?>(null) }
    val playing = remember { mutableStateOf(false) }
    DisposableEffect(url) { onDispose { player.value?.release() } }
    OutlinedButton(onClick = {
        val p = player.value ?: ExoPlayer.Builder(context).build().also {
            it.setMediaItem(MediaItem.fromUri(url))
            it.prepare()
            player.value = it
        }
        if (playing.value) p.pause() else p.play()
        playing.value = !playing.value
    }) {
        Icon(if (playing.value) Icons.Default.Pause else Icons.Default.PlayArrow, contentDescription = null)
        Text(if (playing.value) "暂停" else "播放录音")
    }
}

@Composable
private fun SegmentRow(seg: TranscriptionSegment, hits: List<VioPattern>, highlighted: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (highlighted) Modifier.background(BlueSurface, RoundedCornerShape(8.dp)) else Modifier)
            .clickable(onClick = onClick)
            .padding(8.dp),
    ) {
        Text(
            text = "${seg.speaker}  ${formatSeconds(seg.start.toInt())} - ${formatSeconds(seg.end.toInt())}",
            color = ThemeColor.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(text = highlightViolationKeywords(seg.text, hits), color = ThemeColor.textPrimary)
    }
}

/**
 * One navigation item per violation keyword, with the segments whose text holds it; keywords
 * found in no segment are left out, as there is nothing to locate.
 */
internal fun violationNavItemsOf(r: RecordingDetail): List<VioNavItem> {
    val segments = r.transcription?.segments.orEmpty()
    return r.violationResult?.keywords.orEmpty().mapIndexedNotNull { i, k ->
        val segs = segments.withIndex()
            .filter { k.keyword.isNotBlank() && it.value.text.contains(k.keyword) }
            .map { VioNavSegment(it.index, it.value.start, it.value.text) }
        if (segs.isEmpty()) null else VioNavItem(i, k.category, k.keyword, segs)
    }
}

/**
 * The extract dialog for one speaker. A member role targets the chosen member (managers) or the
 * viewer; when that member already has a voiceprint, the warning row offers to update it instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExtractVoiceprintDialog(
    eventId: String,
    state: RecordingDetailUiState,
    segments: List<TranscriptionSegment>,
    speakerId: String,
    segIdx: Int,
    viewModel: RecordingsViewModel,
    context: Context,
    extractDialogVisible: MutableState<Boolean>,
    extractVoiceprintMode: MutableState<Boolean>,
) {
    val name = remember { mutableStateOf("") }
    val roleType = remember { mutableStateOf("member") }
    val typeExpanded = remember { mutableStateOf(false) }
    val memberExpanded = remember { mutableStateOf(false) }
    val selectedUserId = remember { mutableStateOf<Int?>(null) }
    val existingRoleId = remember { mutableStateOf<Int?>(null) }
    val isUpdateMode = remember { mutableStateOf(false) }
    val previewText = remember(speakerId, segIdx) { viewModel.getPreviewText(eventId, speakerId, segments, segIdx) }

    val memberVoiceprints = state.voiceprints.filter { it.roleType == "member" && it.userId != null }
    val memberOptions = state.members.map { m ->
        Triple(m.userId, m.nickname.ifBlank { m.phone }, memberVoiceprints.any { it.userId == m.userId })
    }
    val targetUserId = selectedUserId.value ?: state.myUserId
    val existing = if (roleType.value == "member") memberVoiceprints.find { it.userId == targetUserId } else null
    // Update mode points the extraction at the member's existing role.
    LaunchedEffect(isUpdateMode.value, existing?.id) {
        existingRoleId.value = if (isUpdateMode.value) existing?.id else null
    }
    val close = remember { extractVoiceprintDismiss(extractVoiceprintMode) }

    AlertDialog(
        onDismissRequest = {
            extractDialogVisible.value = false
            close()
        },
        // A set width: with the platform's wrap-content dialog width, the text fields' measuring
        // kept the dialog window re-laying itself out (seen under Robolectric).
        modifier = Modifier.fillMaxWidth(0.92f),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text("提取声纹：$speakerId") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ExposedDropdownMenuBox(expanded = typeExpanded.value, onExpandedChange = remember { ToggleExpanded(typeExpanded) }) {
                        VoiceprintRoleMenuBox(voiceprintRoleTypes, this@Row, roleType, typeExpanded, name, selectedUserId, existingRoleId, isUpdateMode)(this)
                    }
                }
                if (roleType.value == "member" && state.members.isNotEmpty()) {
                    val selectedName = memberOptions.find { it.first == selectedUserId.value }?.second ?: ""
                    ExposedDropdownMenuBox(expanded = memberExpanded.value, onExpandedChange = remember { ToggleExpanded(memberExpanded) }) {
                        MemberFieldContent(selectedName, existing != null, memberExpanded, memberOptions, selectedUserId, name)(this)
                    }
                }
                OutlinedTextField(
                    value = name.value,
                    onValueChange = remember { VoiceprintNameChangeHandler(name) },
                    label = { Text("声纹名称") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (existing != null) {
                    if (isUpdateMode.value) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("将更新已有声纹「${existing.name}」", modifier = Modifier.weight(1f), color = ThemeColor.textSecondary)
                            TextButton(onClick = remember { ResetRoleAction(isUpdateMode, existingRoleId) }) { Text("取消更新") }
                        }
                    } else {
                        WarningRowContent(isUpdateMode)()
                    }
                }
                Text("试听文本：${previewText.ifBlank { "（无）" }}", color = ThemeColor.textSecondary, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = {
                    viewModel.loadPreviewAudio(eventId, speakerId, segIdx,
                        onSuccess = { bytes -> playPreview(context, bytes) },
                        onError = { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() })
                }) { Text("试听") }
            }
        },
        confirmButton = {
            // A member already holding a voiceprint is only extracted again in update mode.
            if (existing != null && !isUpdateMode.value) {
                TextButton(onClick = remember { EnterUpdateModeOnButton(isUpdateMode) }) { Text("更新声纹") }
            } else TextButton(
                enabled = name.value.isNotBlank(),
                onClick = {
                    viewModel.extractVoiceprint(
                        eventId, speakerId, name.value.trim(), roleType.value, selectedUserId.value, segIdx, existingRoleId.value,
                        ExtractResultHandler(viewModel, context, extractDialogVisible, extractVoiceprintMode, eventId),
                    )
                },
            ) { Text(if (isUpdateMode.value) "更新" else "提取") }
        },
        dismissButton = {
            TextButton(onClick = {
                extractDialogVisible.value = false
                close()
            }) { Text("取消") }
        },
    )
}

/** Plays preview bytes from a cache file, since the player reads URIs, not byte arrays. */
private fun playPreview(context: Context, bytes: ByteArray) {
    val file = File(context.cacheDir, "voiceprint_preview.wav").apply { writeBytes(bytes) }
    val player = ExoPlayer.Builder(context).build()
    // Nothing else holds this player, so it frees itself once the preview has played.
    player.addListener(object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) player.release()
        }
    })
    player.setMediaItem(MediaItem.fromUri(file.toURI().toString()))
    player.prepare()
    player.play()
}
