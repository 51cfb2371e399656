/*
 * Holds the state behind a recordings list screen and a single-recording detail screen as two
 * separate StateFlows, filled by coroutines in viewModelScope. The list path runs
 * loadFilterOptions first, which works out the workspace role and loads members, devices and
 * voiceprints before it always ends in loadRecordings(1); filter changes, refresh and loadMore all
 * go back through loadRecordings. The detail path is loadDetail, which resets detail state and,
 * only after the recording loads, calls loadVoiceprintsAndMembers, which reads the team fields
 * loadDetail just stored. The voiceprint, preview and delete actions report through caller
 * callbacks instead of state.
 */
package com.dallaria.wetalk.ui.recordings

import com.dallaria.wetalk.util.Constants
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.DeviceInfo
import com.dallaria.wetalk.data.model.TeamMemberItem
import com.dallaria.wetalk.data.model.TranscriptionSegment
import com.dallaria.wetalk.data.repository.RecordingRepository
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.data.workspace.WorkspaceManager
import com.dallaria.wetalk.util.TokenManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RecordingsViewModel @Inject constructor(
    private val repository: RecordingRepository,
    private val api: ApiService,
    private val workspaceManager: WorkspaceManager,
    private val tokenManager: TokenManager
) : ViewModel() {

    /**
     * List screen state; it keeps the active filters as well as the loaded pages, so every
     * loadRecordings call reads its query parameters from here.
     */
    private val _listState = MutableStateFlow(RecordingsUiState())
    val listState: StateFlow<RecordingsUiState> = _listState

    /**
     * Detail screen state; loadDetail replaces it wholesale, so any field not set there starts
     * from its default on each new detail load.
     */
    private val _detailState = MutableStateFlow(RecordingDetailUiState())
    val detailState: StateFlow<RecordingDetailUiState> = _detailState

    /** The list load in flight; a newer load cancels it so its page can't land on the new list. */
    private var loadJob: Job? = null

    /**
     * Page 1 replaces the list, while any higher page is appended to the recordings already held,
     * so loadMore grows the list and refresh or a filter change restarts it; on failure the loaded
     * items stay and only error is set.
     */
    fun loadRecordings(page: Int = 1) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _listState.value = _listState.value.copy(isLoading = true, error = null)
            // Snapshot taken after the loading flag is set, so the filters sent are the ones
            // present when the coroutine runs.
            val s = _listState.value
            repository.listRecordings(
                page = page,
                deviceNo = s.deviceNo,
                keyword = s.keyword,
                startTime = s.startTime,
                stopTime = s.stopTime,
                voiceprint = s.voiceprint,
                intentCustomer = s.intentCustomer
            ).also { ensureActive() }.fold(
                onSuccess = { data ->
                    _listState.value = _listState.value.copy(
                        isLoading = false,
                        recordings = if (page == 1) data.items else _listState.value.recordings + data.items,
                        total = data.total,
                        pages = data.pages,
                        currentPage = data.page,
                        stats = data.stats
                    )
                },
                onFailure = { e ->
                    _listState.value = _listState.value.copy(isLoading = false, error = e.message)
                }
            )
        }
    }

    fun loadFilterOptions() {
        viewModelScope.launch {
            // Refresh the account when a token exists but no account is loaded yet
            if (workspaceManager.account.value.account == null && tokenManager.getTokenSync() != null) {
                // Failure is swallowed, so the workspace lookup below still runs, possibly without
                // an account.
                try { workspaceManager.refreshAccount() } catch (_: Exception) {}
            }

            // Load current workspace and check if user is team manager
            val ws = workspaceManager.currentWorkspace
            // Only the "owner" and "leader" roles count as managers, and a personal workspace
            // never does.
            val isTeamManager = ws is Workspace.Team &&
                (ws.role == "owner" || ws.role == "leader")
            // Outside a team workspace the id is 0, which the teamId > 0 check below treats as "no
            // team".
            val myTeamId = (ws as? Workspace.Team)?.teamId?.toInt() ?: 0
            _listState.value = _listState.value.copy(isTeamManager = isTeamManager, myTeamId = myTeamId)

            // Load members of the current team
            try {
                // Members load for any team workspace, not just for managers; the detail path adds
                // the manager check.
                val teamId = _listState.value.myTeamId
                if (teamId > 0) {
                    val msRes = api.getTeamMembers(teamId)
                    if (msRes.success) {
                        _listState.value = _listState.value.copy(members = msRes.members)
                    }
                }
            } catch (_: Exception) {}

            // Load devices
            try {
                val devRes = api.listDevices()
                // Each of these loads fails on its own, leaving the earlier field values in place,
                // so one failed call does not block the rest.
                _listState.value = _listState.value.copy(devices = devRes)
            } catch (_: Exception) {}

            // Load voiceprints
            val vpRes = try { api.listVoiceprints() } catch (_: Exception) { null } ?: run {
                loadRecordings(1); return@launch
            }
            try {
                // Only voiceprints with a positive duration are offered as filter choices.
                _listState.value = _listState.value.copy(voiceprints = vpRes.items.filter { it.durationSeconds > 0 })
            } catch (_: Exception) {}

            loadRecordings(1)
        }
    }

    /**
     * The account refresh and workspace checks run before the fetch so the ids and role flags are
     * already in state when loadVoiceprintsAndMembers reads them.
     */
    fun loadDetail(eventId: String) {
        viewModelScope.launch {
            // Refresh the account when a token exists but no account is loaded yet
            if (workspaceManager.account.value.account == null && tokenManager.getTokenSync() != null) {
                try { workspaceManager.refreshAccount() } catch (_: Exception) {}
            }
            // Check workspace status
            val ws = workspaceManager.currentWorkspace
            val isTeamManager = ws is Workspace.Team &&
                (ws.role == "owner" || ws.role == "leader")
            val account = workspaceManager.account.value.account
            val isPersonalWorkspace = ws is Workspace.Personal
            val myTeamId = (ws as? Workspace.Team)?.teamId?.toInt() ?: 0
            val myUserId = account?.userId ?: 0
            // The nickname is used unless it is blank, otherwise the phone; with no account the
            // name is empty.
            val myDisplayName = account?.let { it.nickname?.takeIf { n -> n.isNotBlank() } ?: it.phone } ?: ""

            // Reset detail state for fresh load
            _detailState.value = RecordingDetailUiState(
                isLoading = true,
                isPersonalWorkspace = isPersonalWorkspace,
                isTeamManager = isTeamManager,
                myTeamId = myTeamId,
                myUserId = myUserId,
                displayName = myDisplayName
            )

            // Voiceprints and members are only requested after a successful fetch; on failure the
            // detail keeps just the error and the role fields.
            repository.getRecording(eventId).fold(
                onSuccess = { detail ->
                    _detailState.value = _detailState.value.copy(isLoading = false, recording = detail)
                    // Load voiceprints and team members once team info is known
                    loadVoiceprintsAndMembers()
                },
                onFailure = { e ->
                    _detailState.value = _detailState.value.copy(isLoading = false, error = e.message)
                }
            )
        }
    }

    /**
     * Reads myTeamId and the role flags from detail state, so it depends on loadDetail having set
     * them first; unlike the list path, it keeps every voiceprint regardless of duration.
     */
    fun loadVoiceprintsAndMembers() {
        viewModelScope.launch {
            // Load voiceprints
            try {
                val vpRes = api.listVoiceprints()
                _detailState.value = _detailState.value.copy(voiceprints = vpRes.items)
            } catch (_: Exception) {}
            // Load team members (only for team managers in team workspace)
            try {
                val s = _detailState.value
                val teamId = s.myTeamId
                // Members are fetched only for a manager in a team workspace with a positive team
                // id; otherwise members stays at its default.
                if (!s.isPersonalWorkspace && s.isTeamManager && teamId > 0) {
                    val msRes = api.getTeamMembers(teamId)
                    if (msRes.success) {
                        _detailState.value = _detailState.value.copy(members = msRes.members)
                    }
                }
            } catch (_: Exception) {}
        }
    }

    fun transcribe(eventId: String, enableVoiceprint: Boolean = false) {
        viewModelScope.launch {
            _detailState.value = _detailState.value.copy(isTranscribing = true)
            try {
                // The voiceprint path calls the API directly, while the plain path goes through
                // the repository, where getOrThrow turns a failed Result into an exception for the
                // catch below.
                if (enableVoiceprint) {
                    // Request transcription with voiceprint enabled
                    api.transcribe(eventId, enableVoiceprint = 1)
                } else {
                    repository.transcribe(eventId).getOrThrow()
                }
                _detailState.value = _detailState.value.copy(isTranscribing = false)
                // A successful request reloads the whole detail so the new transcription shows up.
                loadDetail(eventId)
            } catch (e: Exception) {
                // A failure only clears the busy flag; no error is written to state.
                _detailState.value = _detailState.value.copy(isTranscribing = false)
            }
        }
    }

    fun extractVoiceprint(
        eventId: String,
        speakerId: String,
        name: String,
        roleType: String,
        targetUserId: Int?,
        clickedSegIdx: Int = 0,
        existingRoleId: Int? = null,
        onResult: (Boolean, String, Boolean, Int?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val s = _detailState.value
                // team_id is sent even when it is 0 (personal workspace); existing_role_id is
                // added only when the caller passes one.
                val body = buildMap {
                    put("speaker_id", speakerId)
                    put("name", name)
                    put("role_type", roleType)
                    put("team_id", s.myTeamId)
                    put("clicked_seg_idx", clickedSegIdx)
                    // Only the "member" role carries a user_id, taken from targetUserId or else
                    // the signed-in user's id, and left out when that id is 0 or less.
                    if (roleType == "member") {
                        val targetId = targetUserId ?: s.myUserId
                        if (targetId > 0) put("user_id", targetId)
                    }
                    if (existingRoleId != null) put("existing_role_id", existingRoleId)
                }
                val res = api.extractVoiceprint(eventId, body)
                // The callback receives success, server message, whether the voiceprint can be
                // enabled and the new role id, which enableVoiceprint takes next.
                onResult(res.success, res.message, res.canEnable, res.roleId)
            } catch (e: Exception) {
                // Thrown errors are turned into a failed result with the exception message after a
                // fixed prefix, so callers only handle the callback.
                onResult(false, "提取失败: ${e.message}", false, null)
            }
        }
    }

    fun enableVoiceprint(roleId: Int, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {
                // Activates the voiceprint by setting is_active to 1.
                val res = api.updateVoiceprint(roleId, mapOf("is_active" to 1))
                onResult(res.success, res.message)
            } catch (e: Exception) {
                onResult(false, "启用失败: ${e.message}")
            }
        }
    }

    fun loadPreviewAudio(
        eventId: String,
        speakerId: String,
        clickedSegIdx: Int,
        onSuccess: (ByteArray) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = api.previewVoiceprintAudio(eventId, speakerId, clickedSegIdx)
                val bytes = response.body()?.bytes()
                // A missing body and an empty body both go to onError instead of onSuccess.
                if (bytes != null && bytes.isNotEmpty()) {
                    onSuccess(bytes)
                } else {
                    onError("预览音频为空")
                }
            } catch (e: Exception) {
                onError("加载预览音频失败: ${e.message}")
            }
        }
    }

    fun getPreviewText(
        @Suppress("UNUSED_PARAMETER") eventId: String,
        speakerId: String,
        segments: List<TranscriptionSegment>?,
        clickedSegIdx: Int
    ): String {
        // Chooses the speaker's segments for a preview, aiming for at least 15 s and at most 25 s.
        // Example: clicked segment of 5 s, later same-speaker segments of 8 s and 4 s: 5, then 13,
        // then 17 ≥ 15 stops, and no backward search is needed.
        if (segments.isNullOrEmpty()) return ""
        val selectedSegs = mutableListOf<TranscriptionSegment>()
        var totalDuration = 0.0
        // The clicked segment is only included when it belongs to this speaker and has a positive
        // duration.
        if (clickedSegIdx in segments.indices && segments[clickedSegIdx].speaker == speakerId) {
            val seg = segments[clickedSegIdx]
            val dur = seg.end - seg.start
            if (dur > 0.0) {
                selectedSegs.add(seg)
                totalDuration += dur
            }
        }
        // Expand forward
        for (i in (clickedSegIdx + 1) until segments.size) {
            val seg = segments[i]
            if (seg.speaker != speakerId) continue
            val dur = seg.end - seg.start
            if (dur <= 0.0) continue
            // The 25 s cap is waived while nothing is selected, so one segment longer than 25 s
            // can still be chosen; the backward loop below applies the cap without that exception.
            if (totalDuration + dur > 25.0 && selectedSegs.isNotEmpty()) break
            selectedSegs.add(seg)
            totalDuration += dur
            if (totalDuration >= 15.0) break
        }
        // Expand backward if needed
        if (totalDuration < 15.0) {
            for (i in (clickedSegIdx - 1) downTo 0) {
                val seg = segments[i]
                if (seg.speaker != speakerId) continue
                val dur = seg.end - seg.start
                if (dur <= 0.0) continue
                if (totalDuration + dur > 25.0) break
                // Earlier segments go in front; the sort by start time below sets the final order
                // anyway.
                selectedSegs.add(0, seg)
                totalDuration += dur
                if (totalDuration >= 15.0) break
            }
        }
        selectedSegs.sortBy { it.start }
        // Segment texts are joined with no separator.
        return selectedSegs.joinToString("") { it.text }
    }

    fun getApiBaseUrl(): String = Constants.serverUrl("https://api.example/wetalk")

    fun summarize(eventId: String) {
        viewModelScope.launch {
            _detailState.value = _detailState.value.copy(isSummarizing = true)
            repository.summarize(eventId).fold(
                onSuccess = { res ->
                    // Update summary in recording detail
                    val recording = _detailState.value.recording
                    if (recording != null) {
                        // The summary field is filled from the response message; the transcription
                        // stays null if the recording had none.
                        val updated = recording.copy(
                            transcription = recording.transcription?.copy(summary = res.message)
                        )
                        _detailState.value = _detailState.value.copy(isSummarizing = false, recording = updated)
                    } else {
                        _detailState.value = _detailState.value.copy(isSummarizing = false)
                        // With no recording loaded there is nothing to update, so the whole detail
                        // is fetched again.
                        loadDetail(eventId)
                    }
                },
                onFailure = { _detailState.value = _detailState.value.copy(isSummarizing = false) }
            )
        }
    }

    fun getAudioUrl(eventId: String): String = repository.getAudioUrl(eventId)

    // Filter ops
    fun updateFilter(
        deviceNo: String = _listState.value.deviceNo,
        keyword: String = _listState.value.keyword,
        startTime: String = _listState.value.startTime,
        stopTime: String = _listState.value.stopTime,
        voiceprint: String = _listState.value.voiceprint,
        intentCustomer: Int = _listState.value.intentCustomer
    ) {
        // Callers pass only the fields they change, because the defaults repeat the current
        // values; the page goes back to 1 before reloading.
        _listState.value = _listState.value.copy(
            deviceNo = deviceNo,
            keyword = keyword,
            startTime = startTime,
            stopTime = stopTime,
            voiceprint = voiceprint,
            intentCustomer = intentCustomer,
            currentPage = 1
        )
        loadRecordings(1)
    }

    fun resetFilters() {
        // Empties every text filter and sets intentCustomer to 0, then reloads from page 1.
        _listState.value = _listState.value.copy(
            deviceNo = "",
            keyword = "",
            startTime = "",
            stopTime = "",
            voiceprint = "",
            intentCustomer = 0,
            currentPage = 1
        )
        loadRecordings(1)
    }

    fun getFilteredMembers(): List<TeamMemberItem> {
        // Returns the loaded members as they are, with no further filtering.
        return _listState.value.members
    }

    fun getFilteredDevices(): List<DeviceInfo> {
        return _listState.value.devices
    }

    fun loadMore() {
        val s = _listState.value
        // Nothing is loaded while a request is in flight or once the last reported page has been
        // reached.
        if (!s.isLoading && s.currentPage < s.pages) {
            loadRecordings(s.currentPage + 1)
        }
    }

    fun refresh() { loadRecordings(1) }

    fun softDelete(eventId: String, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            // The list state is not changed here; the deletion only shows in the list after a
            // later reload.
            repository.softDeleteRecording(eventId)
                .onSuccess { onResult(true) }
                .onFailure { onResult(false) }
        }
    }
}
