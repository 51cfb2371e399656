/*
 * The recordings list, the app's start destination: a top bar with the filter toggle and, when
 * the caller allows it, the messages bell; a collapsible filter panel (device, keyword, start and
 * end date, voiceprint, intent customer) whose form states are applied to RecordingsViewModel only
 * by 筛选 or cleared by 重置; and the paged list, refreshed by pulling and grown by loadMore as
 * the last card comes into view. The form states are plain MutableState holders passed to the
 * one-purpose pieces of this package, and the get/set helpers below are how those pieces read and
 * write them.
 */
package com.dallaria.wetalk.ui.recordings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.data.model.RecordingItem
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.Error

// Readers and writers of the filter form states, by the names the filter pieces call.
internal fun getDeviceNo(d: MutableState<String>): String = d.value
internal fun getKeyword(d: MutableState<String>): String = d.value
internal fun getStartTime(d: MutableState<String>): String = d.value
internal fun getStopTime(d: MutableState<String>): String = d.value
internal fun getVoiceprint(d: MutableState<String>): String = d.value
internal fun getIntentCustomer(d: MutableIntState): Int = d.intValue
internal fun isIntentPickerVisible(d: MutableState<Boolean>): Boolean = d.value
internal fun setDeviceNo(d: MutableState<String>, v: String) { d.value = v }
internal fun setKeyword(d: MutableState<String>, v: String) { d.value = v }
internal fun setStartTime(d: MutableState<String>, v: String) { d.value = v }
internal fun setStopTime(d: MutableState<String>, v: String) { d.value = v }
internal fun setVoiceprint(d: MutableState<String>, v: String) { d.value = v }
internal fun setIntentCustomer(d: MutableIntState, v: Int) { d.intValue = v }
internal fun setShowStartDatePicker(d: MutableState<Boolean>, v: Boolean) { d.value = v }
internal fun setShowEndDatePicker(d: MutableState<Boolean>, v: Boolean) { d.value = v }
internal fun setIntentPickerVisible(d: MutableState<Boolean>, v: Boolean) { d.value = v }

/**
 * onMessagesClick null hides the bell (the user may not read messages); the view model is Hilt's
 * unless a caller passes one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordingsScreen(
    onEventClick: (String) -> Unit,
    onMessagesClick: (() -> Unit)?,
    viewModel: RecordingsViewModel = hiltViewModel(),
) {
    // The screen recomposes on every emission of the view model's listState, and each read of
    // state below sees the latest filters, page contents, totals and errors together.
    val state by viewModel.listState.collectAsState()
    // Filter options and the first page load once per entry into the destination.
    LaunchedEffect(Unit) { viewModel.loadFilterOptions() }

    // The form starts from the filters in force, so reopening the panel shows what the list uses.
    val deviceNo = remember { mutableStateOf(state.deviceNo) }
    // With no remember key, these holders take their values from state only on first composition;
    // later emissions never overwrite what the user has typed but not yet applied.
    val keyword = remember { mutableStateOf(state.keyword) }
    val startTime = remember { mutableStateOf(state.startTime) }
    val stopTime = remember { mutableStateOf(state.stopTime) }
    val voiceprint = remember { mutableStateOf(state.voiceprint) }
    // The intent filter is an Int, so it gets a MutableIntState read and written through intValue
    // rather than a boxed MutableState.
    val intentCustomer = remember { mutableIntStateOf(state.intentCustomer) }
    // The three picker flags start closed on every entry to the screen, whatever the filters in
    // force.
    val showStartDatePicker = remember { mutableStateOf(false) }
    val showEndDatePicker = remember { mutableStateOf(false) }
    val showIntentPicker = remember { mutableStateOf(false) }
    // The panel starts hidden on each entry, even when filters are active.
    val showFilters = remember { mutableStateOf(false) }

    // The Scaffold's inner padding goes on the Column below, so the count, error and list start
    // under the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("录音") },
                actions = {
                    IconButton(onClick = { showFilters.value = !showFilters.value }) {
                        // Hiding the panel keeps the form values, because their holders live in
                        // RecordingsScreen rather than in FilterPanel.
                        Icon(Icons.Default.FilterList, contentDescription = "筛选")
                    }
                    if (onMessagesClick != null) {
                        // The caller's lambda is passed straight through; this screen keeps no
                        // messages state of its own.
                        IconButton(onClick = onMessagesClick) {
                            Icon(Icons.Default.Notifications, contentDescription = "消息")
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // When the panel is hidden, FilterPanel leaves composition, and the remembered onApply
            // and onReset lambdas and each dropdown's own expanded flag go with it; they are
            // created again on the next opening.
            if (showFilters.value) {
                FilterPanel(
                    state = state,
                    deviceNo = deviceNo,
                    keyword = keyword,
                    startTime = startTime,
                    stopTime = stopTime,
                    voiceprint = voiceprint,
                    intentCustomer = intentCustomer,
                    showStartDatePicker = showStartDatePicker,
                    showEndDatePicker = showEndDatePicker,
                    showIntentPicker = showIntentPicker,
                    onApply = remember { ApplyFilters(viewModel, deviceNo, keyword, startTime, stopTime, voiceprint, intentCustomer) },
                    onReset = remember { ResetFilters(viewModel, deviceNo, keyword, startTime, stopTime, voiceprint, intentCustomer) },
                )
            }
            // The count shows state.total rather than the number of loaded cards, so it can be
            // larger than what has been paged in so far.
            Text(
                text = "共 ${state.total} 条录音",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = ThemeColor.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            // An error is shown above the list without replacing it, so cards already loaded stay
            // visible.
            state.error?.let {
                Text(text = it, modifier = Modifier.padding(horizontal = 16.dp), color = Error)
            }
            // The list gets the view model itself, so it can call refresh and loadMore without
            // more callbacks from here.
            RecordingsList(state.recordings, state.isLoading, viewModel, onEventClick)
        }
    }

    // The dialog is composed only while the flag is set, so its picker state is remembered anew
    // each time it opens and starts with no date selected.
    if (showStartDatePicker.value) {
        val pickerState = rememberDatePickerState()
        // Dismissing by tapping outside or by 取消 only clears the flag; startTime keeps its value.
        DatePickerDialog(
            onDismissRequest = { setShowStartDatePicker(showStartDatePicker, false) },
            confirmButton = { TextButton(onClick = ConfirmStartDate(pickerState, startTime, showStartDatePicker)) { Text("确定") } },
            dismissButton = { TextButton(onClick = { setShowStartDatePicker(showStartDatePicker, false) }) { Text("取消") } },
        ) { DatePicker(state = pickerState) }
    }
    // Same lifecycle as the start picker, but confirming writes to stopTime and clears
    // showEndDatePicker.
    if (showEndDatePicker.value) {
        val pickerState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = { setShowEndDatePicker(showEndDatePicker, false) },
            confirmButton = { TextButton(onClick = ConfirmEndDate(pickerState, stopTime, showEndDatePicker)) { Text("确定") } },
            dismissButton = { TextButton(onClick = { setShowEndDatePicker(showEndDatePicker, false) }) { Text("取消") } },
        ) { DatePicker(state = pickerState) }
    }
}

/** The filter form; nothing here reaches the view model until 筛选 or 重置 is pressed. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FilterPanel(
    state: RecordingsUiState,
    deviceNo: MutableState<String>,
    keyword: MutableState<String>,
    startTime: MutableState<String>,
    stopTime: MutableState<String>,
    voiceprint: MutableState<String>,
    intentCustomer: MutableIntState,
    showStartDatePicker: MutableState<Boolean>,
    showEndDatePicker: MutableState<Boolean>,
    showIntentPicker: MutableState<Boolean>,
    onApply: () -> Unit,
    onReset: () -> Unit,
) {
    // Capped and scrollable, so that on a small screen the list keeps room below the panel.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 420.dp)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each device maps to its deviceNo as the value and a display text; a device with a
        // non-blank employeeName shows as deviceNo followed by that name in parentheses, and a
        // null or blank name shows the deviceNo alone.
        OptionDropdown(
            label = "设备",
            allLabel = "全部设备",
            selected = deviceNo,
            options = state.devices.map { d ->
                d.deviceNo to (d.employeeName?.takeIf { it.isNotBlank() }?.let { "${d.deviceNo} ($it)" } ?: d.deviceNo)
            },
        )
        // Each keystroke goes only to the local keyword holder; the list query does not change
        // until 筛选 is pressed.
        OutlinedTextField(
            value = getKeyword(keyword),
            onValueChange = remember { KeywordChanged(keyword) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("关键词") },
            singleLine = true,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two fields share the row equally by weight; each opens its own picker through a
            // lambda remembered while the panel is shown.
            DateField("开始日期", getStartTime(startTime), StartDateNoOp, remember { OpenStartDatePicker(showStartDatePicker) }, Modifier.weight(1f))
            DateField("结束日期", getStopTime(stopTime), EndDateNoOp, remember { OpenEndDatePicker(showEndDatePicker) }, Modifier.weight(1f))
        }
        // A voiceprint's name serves as both value and label, so the stored filter is the name
        // itself.
        OptionDropdown(
            label = "声纹",
            allLabel = "全部声纹",
            selected = voiceprint,
            options = state.voiceprints.map { it.name to it.name },
        )
        // The box's expansion is driven by showIntentPicker, the same flag IntentDropdownBox
        // receives, so both read one shared open or closed state.
        ExposedDropdownMenuBox(
            expanded = isIntentPickerVisible(showIntentPicker),
            onExpandedChange = { setIntentPickerVisible(showIntentPicker, it) },
        ) {
            IntentDropdownBox(intentCustomer, showIntentPicker)
        }
        // The buttons only run the lambdas RecordingsScreen remembered; the panel itself never
        // calls the view model.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onReset, modifier = Modifier.weight(1f)) { Text("重置") }
            Button(onClick = onApply, modifier = Modifier.weight(1f)) { Text("筛选") }
        }
    }
}

/**
 * A read-only date field; the text field swallows taps, so an invisible box over it opens the
 * picker.
 */
@Composable
private fun DateField(label: String, value: String, onValueChange: (String) -> Unit, onOpen: () -> Unit, modifier: Modifier) {
    // The Box wraps the field so that the overlay below can take exactly the field's size.
    Box(modifier = modifier) {
        // Only the first 10 characters of the value are shown; a longer stored value is cut for
        // display, while a shorter one appears whole.
        OutlinedTextField(
            value = value.take(10),
            onValueChange = onValueChange,
            readOnly = true,
            label = { Text(label) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Drawn after the text field, this transparent box lies on top and takes its taps;
        // matchParentSize makes it follow the field's measured size without changing the Box's own
        // size.
        Box(modifier = Modifier.matchParentSize().clickable(onClick = onOpen))
    }
}

/** A one-choice dropdown whose first entry ("" ) stands for no filter. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OptionDropdown(
    label: String,
    allLabel: String,
    selected: MutableState<String>,
    options: List<Pair<String, String>>,
) {
    // The expanded flag is local to each dropdown, so opening one menu does not open another, and
    // the flag is lost when the panel hides.
    val expanded = remember { mutableStateOf(false) }
    // The label falls back to allLabel both for "" and for any value missing from options; a
    // device filter set before the device list has loaded therefore reads as 全部设备 although it is
    // still in force.
    val shown = options.find { it.first == selected.value }?.second ?: allLabel
    // The remembered toggle handler is kept across recompositions, so the box is not handed a new
    // lambda on each frame.
    ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = remember { ToggleExpanded(expanded) }) {
        // menuAnchor ties the menu's position and width to this field; the field is read-only, so
        // text changes never come from typing.
        OutlinedTextField(
            value = shown,
            onValueChange = IgnoreString,
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { TrailingIconSlot(expanded)() },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().menuAnchor(),
        )
        // The "" entry is put before the options; picking any entry stores its value in the
        // caller's holder and closes the menu in the same click.
        ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = remember { CollapseMenu(expanded) }) {
            (listOf("" to allLabel) + options).forEach { (value, text) ->
                DropdownMenuItem(
                    text = { Text(text) },
                    onClick = {
                        selected.value = value
                        expanded.value = false
                    },
                )
            }
        }
    }
}

/** Pull to refresh reloads page 1; reaching the last card asks for the next page. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RecordingsList(
    recordings: List<RecordingItem>,
    isLoading: Boolean,
    viewModel: RecordingsViewModel,
    onEventClick: (String) -> Unit,
) {
    // The scroll position is remembered here, so it survives recompositions caused by new pages or
    // loading flags.
    val listState = rememberLazyListState()
    // derivedStateOf turns scroll changes into a Boolean, so recomposition and the effect below
    // react only when the end is reached or left, not on every pixel scrolled.
    val atEnd by remember {
        derivedStateOf {
            // With 20 cards and the card at index 19 visible, last is 19 and totalItemsCount is
            // 20, so atEnd is true; an empty list gives -1, and atEnd stays false.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            // totalItemsCount includes the spinner footer, so while it shows, the end means the
            // footer rather than the last card.
            last >= 0 && last >= listState.layoutInfo.totalItemsCount - 1
        }
    }
    // Keying on recordings.size as well as atEnd means that when a page arrives and the end is
    // still in view, as after a short page, the effect runs again and asks for more.
    LaunchedEffect(atEnd, recordings.size) { if (atEnd) viewModel.loadMore() }
    // The pull indicator spins only for a load into an empty list; loads that append to existing
    // cards use the footer spinner instead.
    PullToRefreshBox(
        isRefreshing = isLoading && recordings.isEmpty(),
        onRefresh = { viewModel.refresh() },
        modifier = Modifier.fillMaxSize(),
    ) {
        // The empty message is drawn in the same Box as the LazyColumn, over it, so pulling to
        // refresh still works on an empty screen.
        if (recordings.isEmpty() && !isLoading) {
            Text(
                text = "暂无录音",
                modifier = Modifier.align(Alignment.Center),
                color = ThemeColor.textSecondary,
            )
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // eventId is the stable key, so cards keep their scroll position and state as pages
            // are appended; each eventId must be unique in the list, since LazyColumn rejects
            // duplicate keys.
            items(recordings, key = { it.eventId }) { item ->
                RecordingCard(item, onClick = { onEventClick(item.eventId) })
            }
            // This footer adds one item to totalItemsCount while a further page loads over
            // existing cards.
            if (isLoading && recordings.isNotEmpty()) {
                item {
                    Box(modifier = Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}

/**
 * Tapping anywhere on the card passes the item's eventId to onEventClick.
 */
@Composable
private fun RecordingCard(item: RecordingItem, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = item.fileName.ifBlank { item.eventId },
                color = ThemeColor.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(4.dp))
            // A non-blank employeeName becomes a " · name" segment; a null or blank one adds
            // nothing, leaving deviceNo followed directly by the start time.
            val who = item.employeeName?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""
            // The start time is shown as received, and seconds are formatted as minutes and
            // seconds by formatSeconds.
            Text(
                text = "${item.deviceNo}$who · ${item.startTime} · ${formatSeconds(item.seconds)}",
                color = ThemeColor.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            // The preview line appears only when textPreview is non-null and non-blank, and is cut
            // to two lines.
            item.textPreview?.takeIf { it.isNotBlank() }?.let {
                Spacer(modifier = Modifier.height(4.dp))
                Text(text = it, color = ThemeColor.textPrimary, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // The violation line depends only on hasViolation; violationSummary is shown as it
            // stands after the 违规 prefix.
            if (item.hasViolation) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(text = "违规: ${item.violationSummary}", color = Error, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** 125 gives "2:05"; recordings are minutes long, so no hour unit. */
internal fun formatSeconds(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)
