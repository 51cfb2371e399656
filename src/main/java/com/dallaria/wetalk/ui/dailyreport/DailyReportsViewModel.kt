/*
 * Holds the daily-report screen state in one StateFlow and updates it from repository calls. Each
 * public action launches a coroutine on viewModelScope, raises its own loading flag, calls the
 * repository and copies either the result or an error message into the state. Report generation
 * collects a stream of JSON event strings, turns each into a readable log line and records the
 * saved report id. The date filters kept in state are reused when loadReports() is called without
 * arguments.
 */
package com.dallaria.wetalk.ui.dailyreport

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.repository.DailyReportRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

@HiltViewModel
class DailyReportsViewModel @Inject constructor(
    private val repository: DailyReportRepository,
) : ViewModel() {

    /**
     * Every update replaces the whole state with a copy of the current value, so fields not named
     * in copy() keep their previous values.
     */
    private val _state = MutableStateFlow(DailyReportsUiState())
    val state: StateFlow<DailyReportsUiState> = _state

    /**
     * Reuses the start and end dates last stored by setDateFilter, or the defaults from
     * DailyReportsUiState if it was never called.
     */
    fun loadReports() {
        val filters = _state.value
        loadReports(filters.dateFilterStart, filters.dateFilterEnd)
    }

    private fun loadReports(startDate: String, endDate: String) {
        viewModelScope.launch {
            // Clearing error first keeps an earlier failure message from showing during this load,
            // and the old items stay visible until a success replaces them.
            _state.value = _state.value.copy(isLoading = true, error = null)
            repository.getDailyReports(startDate, endDate)
                .onSuccess { resp ->
                    _state.value = _state.value.copy(isLoading = false, reports = resp.items)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(isLoading = false, error = e.message ?: "加载失败")
                }
        }
    }

    fun setDateFilter(start: String, end: String) {
        _state.value = _state.value.copy(dateFilterStart = start, dateFilterEnd = end)
        loadReports(start, end)
    }

    fun loadDetail(reportId: Int) {
        viewModelScope.launch {
            // Detail is set to null before the request so the previous report is not shown while
            // the new one loads, and a failure writes to the shared error field.
            _state.value = _state.value.copy(isLoadingDetail = true, detail = null)
            repository.getDailyReportDetail(reportId)
                .onSuccess { detail ->
                    _state.value = _state.value.copy(isLoadingDetail = false, detail = detail)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(isLoadingDetail = false, error = e.message ?: "加载失败")
                }
        }
    }

    fun checkGenerateDate(date: String) {
        viewModelScope.launch {
            // The previous checkResult is dropped so the UI never pairs an old result with the
            // newly requested date.
            _state.value = _state.value.copy(isCheckingDate = true, checkResult = null, error = null)
            repository.checkDailyReport(date)
                .onSuccess { resp ->
                    _state.value = _state.value.copy(
                        isCheckingDate = false,
                        checkResult = DateCheckResult(
                            checkedDate = date,
                            exists = resp.exists,
                            hasRecordings = resp.hasRecordings,
                            genCount = resp.report?.generationCount ?: 0,
                            existingReport = resp.report,
                        )
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(isCheckingDate = false, error = e.message ?: "检查失败")
                }
        }
    }

    fun clearCheckResult() {
        _state.value = _state.value.copy(checkResult = null, error = null)
    }

    fun generateReport(date: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isGenerating = true, generateLogs = emptyList(), error = null, generatedReportId = null)
            try {
                // collect suspends until the stream ends, receiving one JSON event string per
                // element.
                repository.generateDailyReport(date).collect { json ->
                    val msg = parseSseEvent(json)
                    if (msg != null) {
                        // Chunk and unknown events parse to null, so they add no log line and are
                        // also skipped by the saved check below.
                        _state.value = _state.value.copy(generateLogs = _state.value.generateLogs + msg)
                        // Extract report_id if present
                        try {
                            val obj = JSONObject(json)
                            val type = obj.optString("type", "")
                            // The report id comes only from a "saved" event, and a missing
                            // report_id gives 0.
                            if (type == "saved") {
                                _state.value = _state.value.copy(
                                    generatedReportId = obj.optInt("report_id", 0)
                                )
                            }
                        } catch (e: Exception) {}
                    }
                }
            } catch (e: Exception) {
                // Logs collected before the exception are kept, so the user still sees how far
                // generation got.
                _state.value = _state.value.copy(error = e.message ?: "生成失败")
            } finally {
                // Runs on success, failure and cancellation alike, so isGenerating is always
                // cleared.
                _state.value = _state.value.copy(isGenerating = false)
            }
        }
    }

    fun clearDetail() {
        _state.value = _state.value.copy(detail = null)
    }

    private fun parseSseEvent(jsonStr: String): String? {
        return try {
            val obj = JSONObject(jsonStr)
            // A missing type reads as the empty string and falls to else, and malformed JSON is
            // caught below, so both yield null.
            when (obj.optString("type", "")) {
                "employee_chunk" -> null
                "employee_done" -> "✅ ${obj.optString("name", "")}的报告已生成（${obj.optInt("recording_count", 0)}条录音）"
                "employee_error" -> "❌ ${obj.optString("name", "")}的报告生成失败"
                "employee_skip" -> "⏭ ${obj.optString("name", "")}: ${obj.optString("message", "")}"
                "store_chunk" -> null
                "store_done" -> "✅ 团队汇总报告已生成"
                "saved" -> "💾 报告已保存"
                "progress" -> {
                    // For example, current 2, total 5 and message "x" give "📊 [2/5] x".
                    val cur = obj.optInt("current", 0)
                    val total = obj.optInt("total", 0)
                    val msg = obj.optString("message", "")
                    "📊 [$cur/$total] $msg"
                }
                "done" -> "🎉 ${obj.optString("message", "")}"
                "error" -> "❌ ${obj.optString("content", "未知错误")}"
                "limit_reached" -> "⚠ ${obj.optString("message", "")}"
                else -> null
            }
        } catch (e: Exception) { null }
    }
}
