/*
 * The daily-report screen (工作日报), built from the view model and the one-purpose pieces of this
 * package. The list page shows a date filter (start and end pickers, clear) above the report
 * cards that ReportListBuilder lays out; tapping a card selects it, and the selected id loads the
 * detail page: the team summary and one EmployeeReportCard per employee. The + in the top bar
 * opens the generate dialog: step 0 checks the chosen date (recordings, generations used of 3)
 * and starts generation; step 1 shows the streamed log and, once the report is saved, opens it.
 * The screen's own flags (pickers, dialog, step, expansion, selection) are MutableState holders,
 * handed to the pieces that change them.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.data.model.DailyReportItem
import com.dallaria.wetalk.data.model.EmployeeReport
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Warning
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * onBack is used only while the list is shown; once a report is selected, the same back arrow
 * clears the selection instead, so the user returns to the list without leaving the page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DailyReportsScreen(
    onBack: () -> Unit,
    viewModel: DailyReportsViewModel = hiltViewModel(),
) {
    // Kept as the State object: ReportListBuilder and DoneAction read it at their own time.
    val state = viewModel.state.collectAsState()
    // Ids of report cards whose team summary is expanded. It is held at screen level, so
    // expansions survive a trip to the detail page and back even though the list leaves
    // composition meanwhile.
    val expandedCards = remember { mutableStateOf(emptySet<Int>()) }
    // Null shows the list page; an id shows the detail page. The list's card taps and the generate
    // dialog's 查看报告 set it, and ClearSelectedReport resets it to null.
    val selectedReportId = remember { mutableStateOf<Int?>(null) }
    // An empty string means the bound is open and is shown as 不限. The confirm handlers fill it
    // with year-month-day text, and ClearDateFilter empties it.
    val filterStart = remember { mutableStateOf("") }
    val filterEnd = remember { mutableStateOf("") }
    // Each picker dialog is composed only while its flag is true. Its rememberDatePickerState is
    // therefore dropped on close, and every opening starts with no day selected.
    val showStartPicker = remember { mutableStateOf(false) }
    val showEndPicker = remember { mutableStateOf(false) }
    // Set by TopBarActions and by the empty-list 生成日报 button. Because GenerateDialog leaves
    // composition when this is false, its step and date start over on every opening.
    val showGenerateDialog = remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadReports() }
    // The selection drives the detail: a new id loads it, clearing the id drops it.
    LaunchedEffect(selectedReportId.value) {
        // The effect restarts whenever the id changes. Going from 5 to 7 loads report 7, and going
        // from 5 to null clears the old detail, so reopening another report never shows a stale
        // one.
        val id = selectedReportId.value
        if (id != null) viewModel.loadDetail(id) else viewModel.clearDetail()
    }

    Scaffold(
        topBar = {
            WeTalkTopBar(
                title = { Text("工作日报") },
                // The pieces are plain classes with a composable invoke, so they are called inside the slots.
                navigationIcon = {
                    if (selectedReportId.value == null) BackButton(onBack)() else BackButton(ClearSelectedReport(selectedReportId))()
                },
                actions = { TopBarActions(showGenerateDialog)(this) },
            )
        },
        containerColor = ThemeColor.background,
    ) { p ->
        if (selectedReportId.value != null) {
            // Reading state.value here makes the detail recompose on every view model update.
            ReportDetail(state.value, Modifier.padding(p))
        } else {
            Column(Modifier.fillMaxSize().padding(p)) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Tapping a button only raises its picker flag; the filter changes only when
                    // that picker is confirmed.
                    TextButton(onClick = OpenStartPicker(showStartPicker)) { Text("开始: ${filterStart.value.ifEmpty { "不限" }}") }
                    TextButton(onClick = OpenEndPicker(showEndPicker)) { Text("结束: ${filterEnd.value.ifEmpty { "不限" }}") }
                    // The 清除 button appears only while at least one bound is set.
                    if (filterStart.value.isNotEmpty() || filterEnd.value.isNotEmpty()) {
                        TextButton(onClick = ClearDateFilter(viewModel, filterStart, filterEnd)) { Text("清除") }
                    }
                }
                // The empty message waits until loading has finished, so a first load does not
                // flash 暂无日报. The LazyColumn below is still composed underneath it, with no rows.
                if (!state.value.isLoading && state.value.reports.isEmpty()) {
                    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("暂无日报", color = ThemeColor.textSecondary, fontSize = 15.sp)
                        TextButton(onClick = OpenGenerateDialog(showGenerateDialog)) { Text("生成日报") }
                    }
                }
                // The whole State object is passed rather than its value, so the row builder reads
                // the reports when the list lays out.
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = ReportListBuilder(state, expandedCards, selectedReportId),
                )
            }
        }
    }

    // The start handler also sends the current end bound, so confirming one picker reapplies both
    // bounds together.
    if (showStartPicker.value) {
        val pickerState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = HideStartPicker(showStartPicker),
            confirmButton = {
                TextButton(onClick = ConfirmStartDate(pickerState, viewModel, filterStart, showStartPicker, filterEnd)) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = HideStartPicker(showStartPicker)) { Text("取消") } },
        ) { DatePicker(pickerState) }
    }
    // This mirrors the start picker: ConfirmEndDate gets filterStart so that the current start
    // bound is sent with the new end.
    if (showEndPicker.value) {
        val pickerState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = HideEndPicker(showEndPicker),
            confirmButton = {
                TextButton(onClick = ConfirmEndDate(pickerState, viewModel, filterEnd, showEndPicker, filterStart)) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = HideEndPicker(showEndPicker)) { Text("取消") } },
        ) { DatePicker(pickerState) }
    }
    if (showGenerateDialog.value) {
        // The order matters here: the dialog closes first, then the list reloads to include the
        // new report, and setting the id opens it through the selection effect above.
        GenerateDialog(viewModel, state, showGenerateDialog) { id ->
            showGenerateDialog.value = false
            viewModel.loadReports()
            selectedReportId.value = id
        }
    }
}

/**
 * Step 0 picks and checks a date (today at first); step 1 shows the generation log. Closing the
 * dialog after a run reloads the list, as a report may have been saved.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GenerateDialog(
    viewModel: DailyReportsViewModel,
    state: State<DailyReportsUiState>,
    showGenerateDialog: MutableState<Boolean>,
    onDone: (Int) -> Unit,
) {
    // Step 0 is the date check and step 1 is the generation log. GenerateReportAction receives
    // this holder and moves it forward.
    val step = remember { mutableStateOf(0) }
    // Today's date in the device's zone, as year-month-day text from LocalDate.toString.
    val selectedDate = remember { mutableStateOf(LocalDate.now().toString()) }
    val showDatePicker = remember { mutableStateOf(false) }
    val s = state.value

    // Keyed on the date, so the first composition checks today and every date picked afterwards
    // triggers a new check.
    LaunchedEffect(selectedDate.value) { viewModel.checkGenerateDate(selectedDate.value) }
    // Keyed on Unit, so its dispose part runs once, when the dialog leaves composition.
    DisposableEffect(Unit) { ClearCheckResultOnDispose(viewModel) }

    // This is null while a check is running or after a check failed; the messages and the generate
    // button below both treat null as not checked.
    val check = s.checkResult
    // A run only happens at step 1, so the list is reloaded only when the dialog is closed after
    // one.
    val close = {
        if (step.value == 1) viewModel.loadReports()
        showGenerateDialog.value = false
    }
    AlertDialog(
        // While generating the dialog stays up: only its own buttons close it.
        onDismissRequest = if (s.isGenerating) EmptyAction else close,
        title = { Text(if (step.value == 1) "生成日报" else "选择日期") },
        text = {
            if (step.value == 0) {
                Column {
                    // The field is read-only and its edits are ignored; the date changes only
                    // through the calendar button's picker.
                    OutlinedTextField(
                        value = selectedDate.value,
                        onValueChange = IgnoreText,
                        readOnly = true,
                        label = { Text("日期") },
                        trailingIcon = {
                            IconButton(onClick = { showDatePicker.value = true }) { Icon(Icons.Default.CalendarMonth, "选择日期") }
                        },
                    )
                    Spacer(Modifier.height(8.dp))
                    // Branch order matters. Checking wins over everything else, and the limit is
                    // tested before recordings and existence. For example, genCount 1 with
                    // remaining 2 and recordings present shows 已生成1次，还可生成2次.
                    when {
                        s.isCheckingDate -> Text("检测中...", color = ThemeColor.textSecondary, fontSize = 13.sp)
                        // With no check result, any error from the view model is shown; otherwise
                        // this branch shows nothing.
                        check == null -> s.error?.let { Text(it, color = Warning, fontSize = 13.sp) }
                        check.isLimitReached -> Text("该日期已生成${check.genCount}次，已达上限（每天最多3次）", color = Warning, fontSize = 13.sp)
                        !check.hasRecordings -> Text("该日期没有录音", color = Warning, fontSize = 13.sp)
                        check.exists -> Text("该日期已生成${check.genCount}次，还可生成${check.remaining}次", color = ThemeColor.textSecondary, fontSize = 13.sp)
                        else -> Text("该日期有录音，可以生成", color = ThemeColor.textSecondary, fontSize = 13.sp)
                    }
                }
            } else {
                // Height is capped at 320dp, so a long log scrolls inside the dialog instead of
                // growing it.
                LazyColumn(Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
                    items(s.generateLogs) { line -> Text(line, fontSize = 13.sp, color = ThemeColor.textPrimary) }
                    // The spinner stays after the last log line while events keep arriving; an
                    // error, if any, is appended after it.
                    if (s.isGenerating) item { CircularProgressIndicator(Modifier.padding(8.dp).size(20.dp), strokeWidth = 2.dp) }
                    s.error?.let { item { ErrorCard(it)(this) } }
                }
            }
        },
        confirmButton = {
            if (step.value == 0) {
                // The button is disabled while checking and after a failed check, because check is
                // null then. It is also disabled for a date with no recordings or one at its
                // limit, and it reads 重新生成 when a report for the date already exists.
                TextButton(
                    onClick = GenerateReportAction(viewModel, step, selectedDate),
                    enabled = check != null && check.hasRecordings && !check.isLimitReached,
                    content = { GenerateLabelContent(if (check?.exists == true) "重新生成" else "开始生成")(this) },
                )
            } else if (!s.isGenerating && s.generatedReportId != null) {
                // This button shows only once generation has ended with a saved report id.
                // DoneAction reads that id from the State when it is clicked.
                TextButton(onClick = DoneAction(onDone, state)) { Text("查看报告") }
            }
        },
        dismissButton = {
            TextButton(
                onClick = close,
                enabled = !s.isGenerating,
                content = { CloseOrCancelLabel(step)(this) },
            )
        },
    )

    // A nested picker for the dialog's own date; it leaves the screen's filter bounds untouched.
    if (showDatePicker.value) {
        val pickerState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    pickerState.selectedDateMillis?.let {
                        // The day is read in UTC like the filter confirm handlers. Changing the
                        // value restarts the check effect above for the new date.
                        selectedDate.value = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString()
                    }
                    showDatePicker.value = false
                }) { Text("确定") }
            },
        ) { DatePicker(pickerState) }
    }
}

/** The selected report: the team summary, then one card per employee. */
@Composable
private fun ReportDetail(s: DailyReportsUiState, modifier: Modifier) {
    // Taken once into a local value, so the null check below smart-casts it for the rest of the
    // block.
    val detail = s.detail
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The spinner, error and detail are independent items, so a failed reload can show its
        // error above a detail that is still loaded.
        if (s.isLoadingDetail) item { CircularProgressIndicator(Modifier.padding(32.dp)) }
        s.error?.let { item { ErrorCard(it)(this) } }
        if (detail != null) {
            item {
                Card(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text("${detail.reportDate} ${detail.storeName}", color = ThemeColor.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("${detail.employeeCount}名员工 · ${detail.recordingCount}条录音", color = ThemeColor.textSecondary, fontSize = 12.sp)
                        Spacer(Modifier.height(8.dp))
                        Text(detail.storeReport, color = ThemeColor.textPrimary, fontSize = 13.sp)
                    }
                }
            }
            // Rows are keyed by index, and DailyReportItemContent gets the whole list together
            // with the row index.
            items(detail.employeeReports.size) { i -> DailyReportItemContent(detail.employeeReports)(this, i) }
        }
    }
}

/** A report in the list: tap to open it; 展开/收起 shows the whole team summary or two lines. */
@Composable
internal fun DailyReportCard(report: DailyReportItem, isExpanded: Boolean, onToggle: () -> Unit, onSelect: () -> Unit) {
    // The whole card selects the report. The inner 展开 button consumes its own tap, so expanding
    // does not also open the report.
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onSelect),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(report.reportDate, Modifier.weight(1f), color = ThemeColor.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text("${report.employeeCount}人 · ${report.recordingCount}条录音", color = ThemeColor.textSecondary, fontSize = 12.sp)
            }
            // A report without a team summary shows neither the text nor the toggle.
            if (report.storeReport.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                // Collapsed text is cut to two lines with an ellipsis.
                Text(report.storeReport, color = ThemeColor.textPrimary, fontSize = 13.sp,
                    maxLines = if (isExpanded) Int.MAX_VALUE else 2, overflow = TextOverflow.Ellipsis)
                TextButton(onClick = onToggle) { Text(if (isExpanded) "收起" else "展开", color = BluePrimary, fontSize = 12.sp) }
            }
        }
    }
}

/** One employee's part of a report; the summary opens fully on 展开. */
@Composable
internal fun EmployeeReportCard(report: EmployeeReport) {
    // The state lives inside each lazy row, so an expanded card folds again once it scrolls out
    // and is disposed.
    val expanded = remember { mutableStateOf(false) }
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(report.name, Modifier.weight(1f), color = ThemeColor.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text("${report.recordingCount}条录音", color = ThemeColor.textSecondary, fontSize = 12.sp)
            }
            Spacer(Modifier.height(4.dp))
            // Collapsed, the summary shows four lines with an ellipsis.
            Text(report.summary, color = ThemeColor.textPrimary, fontSize = 13.sp,
                maxLines = if (expanded.value) Int.MAX_VALUE else 4, overflow = TextOverflow.Ellipsis)
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                // The toggle is shown even when the summary fits within four lines.
                TextButton(onClick = ToggleExpanded(expanded)) { Text(if (expanded.value) "收起" else "展开", color = BluePrimary, fontSize = 12.sp) }
            }
        }
    }
}
