/*
 * Backs the voiceprint screen by keeping one VoiceprintsUiState in a StateFlow that the UI
 * observes. Every action replaces that state with a copy, so fields a call does not name keep
 * their values. Construction starts loadUserInfo, which works out the workspace role, ids and
 * display name, then loads the voiceprint list and, for team owners and leaders, the member list.
 * Create, update, delete and upload go through ApiService; on success they reload the list, and on
 * failure they set the message field. Recording takes two steps: startRecording writes an m4a to
 * the cache dir, stopRecording keeps its Uri in the state, and an upload or a clear then consumes
 * or discards that file.
 */
package com.dallaria.wetalk.ui.voiceprints

import com.dallaria.wetalk.util.Constants
import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.VoiceprintItem
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.data.workspace.WorkspaceManager
import com.dallaria.wetalk.util.TokenManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

@HiltViewModel
class VoiceprintsViewModel @Inject constructor(
    private val api: ApiService,
    private val workspaceManager: WorkspaceManager,
    private val tokenManager: TokenManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Only this ViewModel writes _state, and each update is a read-then-copy of the latest value,
     * so results from separate launches merge field by field instead of overwriting one another.
     */
    private val _state = MutableStateFlow(VoiceprintsUiState())
    val state: StateFlow<VoiceprintsUiState> = _state

    /**
     * mediaRecorder and recordingFile are set by startRecording and cleared by stop or cancel; the
     * UI sees only the isRecording and recordingRoleId flags derived from them.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var recordingFile: File? = null

    /**
     * Runs once per ViewModel so the screen has workspace data and a list without an explicit
     * call.
     */
    init { loadUserInfo() }

    fun loadUserInfo() {
        viewModelScope.launch {
            // Re-fetch the account if it isn't loaded yet but a token exists
            if (workspaceManager.account.value.account == null) {
                val token = tokenManager.getTokenSync()
                if (token != null) {
                    // A refresh failure is ignored and loading goes on with a null account, which
                    // gives userId 0 and an empty display name below.
                    try { workspaceManager.refreshAccount() } catch (e: Exception) {}
                }
            }
            val cw = workspaceManager.currentWorkspace
            val isTeam = cw is Workspace.Team
            val role = (cw as? Workspace.Team)?.role
            // True only in a Team workspace whose role is exactly "owner" or "leader"; any other
            // role, or a Personal workspace, gives false.
            val canManage = isTeam && (role == "owner" || role == "leader")
            val account = workspaceManager.account.value.account
            val userId = account?.userId ?: 0
            val nickname = account?.nickname
            // A blank nickname such as "  " falls back to the phone number, and a null account
            // gives "".
            val displayName = if (!nickname.isNullOrBlank()) nickname else account?.phone ?: ""
            // A Personal workspace gets 0, which loadMembers treats as having no team.
            val myTeamId = if (cw is Workspace.Team) cw.teamId.toInt() else 0

            _state.value = _state.value.copy(
                isPersonalWorkspace = cw is Workspace.Personal,
                canManageTeam = canManage,
                myTeamId = myTeamId,
                myUserId = userId,
                displayName = displayName
            )

            // loadVoiceprints starts its own coroutine and is not awaited, so the member check
            // below runs without waiting for the list.
            loadVoiceprints()
            // Members are only loaded for team owners and leaders
            if (!_state.value.isPersonalWorkspace && canManage) {
                loadMembers()
            }
        }
    }

    /** Load team members */
    fun loadMembers() {
        // myTeamId is read before launching, so a value of 0 or below (personal, or not loaded
        // yet) returns without a network call.
        val teamId = _state.value.myTeamId
        if (teamId <= 0) return
        viewModelScope.launch {
            try {
                val res = api.getTeamMembers(teamId)
                // An unsuccessful response leaves the current member list as it is, and exceptions
                // are only logged, so the UI gets no message.
                if (res.success) {
                    _state.value = _state.value.copy(members = res.members)
                }
            } catch (e: Exception) { Log.e("VoiceprintsVM", "Failed to load team members", e) }
        }
    }

    fun loadVoiceprints() {
        viewModelScope.launch {
            // Keeps the message of the action that asked for this reload, and isLoading stays true
            // until the response or the error arrives.
            _state.value = _state.value.copy(isLoading = true)
            try {
                // Only filterType goes to the server; filterStatus is applied locally in
                // getFilteredItems.
                val filter = _state.value.filterType
                val res = api.listVoiceprints(filter)
                _state.value = _state.value.copy(isLoading = false, items = res.items)
            } catch (e: Exception) {
                _state.value = _state.value.copy(isLoading = false, message = "加载失败: ${e.message}")
            }
        }
    }

    fun setFilterType(type: String?) {
        _state.value = _state.value.copy(filterType = type)
        loadVoiceprints()
    }

    fun setFilterStatus(status: String?) {
        // Status filtering is client-side, yet this still fetches the list from the server again.
        _state.value = _state.value.copy(filterStatus = status)
        loadVoiceprints()
    }

    /** Filtered list by status (client-side) */
    fun getFilteredItems(): List<VoiceprintItem> {
        val items = _state.value.items
        val status = _state.value.filterStatus
        // "active" keeps isActive == 1, and "inactive" keeps every other value. For example, items
        // with isActive 1, 0 and 2 under "inactive" give the 0 and 2 items, while null or any
        // other string returns every item.
        return when (status) {
            "active" -> items.filter { it.isActive == 1 }
            "inactive" -> items.filter { it.isActive != 1 }
            else -> items
        }
    }

    /** Check if current user can modify this voiceprint */
    fun canModify(item: VoiceprintItem): Boolean {
        val myId = _state.value.myUserId
        // A myUserId of 0 means the account never loaded, so nothing counts as modifiable, and
        // items whose createdBy is 0 can never match.
        if (myId <= 0) return false
        return item.createdBy == myId
    }

    fun createVoiceprint(name: String, roleType: String, targetUserId: Int?) {
        viewModelScope.launch {
            _state.value = _state.value.copy(message = null)
            try {
                val current = _state.value
                // team_id is always sent, so a personal workspace sends 0.
                val body = mutableMapOf<String, Any>(
                    "name" to name,
                    "role_type" to roleType,
                    "team_id" to current.myTeamId
                )
                // For member role_type, attach target user_id
                if (roleType == "member") {
                    // With roleType "member" and a null targetUserId, the current user's id is
                    // used; if that is also 0, user_id is left out of the body.
                    val targetUid = targetUserId ?: current.myUserId
                    if (targetUid > 0) body["user_id"] = targetUid
                }

                val res = api.createVoiceprint(body)
                if (res.success) {
                    _state.value = _state.value.copy(message = "声纹角色「$name」已创建（停用状态），请上传或录制音频后启用")
                    // The list reloads so the new entry appears with the server's id and fields.
                    loadVoiceprints()
                } else {
                    // A non-empty server message is shown as is; otherwise a generic failure text
                    // is used.
                    _state.value = _state.value.copy(message = res.message.ifEmpty { "创建失败" })
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(message = "创建失败: ${e.message}")
            }
        }
    }

    fun updateVoiceprint(roleId: Int, name: String, roleType: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(message = null)
            try {
                // Only name and role_type are sent; team and user are not part of this request.
                val body = mapOf("name" to name, "role_type" to roleType)
                val res = api.updateVoiceprint(roleId, body)
                if (res.success) {
                    _state.value = _state.value.copy(message = "已更新")
                    loadVoiceprints()
                } else {
                    _state.value = _state.value.copy(message = res.message.ifEmpty { "更新失败" })
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(message = "更新失败: ${e.message}")
            }
        }
    }

    fun deleteVoiceprint(roleId: Int) {
        viewModelScope.launch {
            _state.value = _state.value.copy(message = null)
            try {
                val res = api.deleteVoiceprint(roleId)
                if (res.success) {
                    _state.value = _state.value.copy(message = "已删除")
                    loadVoiceprints()
                } else {
                    _state.value = _state.value.copy(message = res.message.ifEmpty { "删除失败" })
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(message = "删除失败: ${e.message}")
            }
        }
    }

    fun toggleActive(roleId: Int, isActive: Int) {
        viewModelScope.launch {
            _state.value = _state.value.copy(message = null)
            try {
                // Flips the flag: 1 becomes 0, and any other value, including 0, becomes 1.
                val newActive = if (isActive == 1) 0 else 1
                val body = mapOf("is_active" to newActive)
                val res = api.updateVoiceprint(roleId, body)
                if (res.success) {
                    // Update locally instead of full reload
                    val updated = _state.value.items.map { item ->
                        if (item.id == roleId) item.copy(isActive = newActive) else item
                    }
                    _state.value = _state.value.copy(items = updated)
                } else {
                    _state.value = _state.value.copy(message = res.message.ifEmpty { "操作失败" })
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(message = "操作失败: ${e.message}")
            }
        }
    }

    fun startRecording(roleId: Int) {
        try {
            // The file name holds the roleId and a timestamp, so repeated recordings never reuse a
            // path.
            val file = File(context.cacheDir, "voiceprint_record_${roleId}_${System.currentTimeMillis()}.m4a")
            recordingFile = file
            // From API 31 the recorder is built with the context; older versions use the
            // deprecated no-argument constructor.
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(context)
            } else {
                @Suppress("DEPRECATION") MediaRecorder()
            }
            // Held before it is set up, so a failed prepare or start can release it below.
            mediaRecorder?.apply {
                // MediaRecorder needs this order: source, output format, encoder and its settings,
                // output file, then prepare and start. Any step out of order throws, and the error
                // lands in the catch below.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(128000)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            // The recording flags are set only after start() returns, so a failed start leaves
            // isRecording false.
            _state.value = _state.value.copy(
                isRecording = true,
                recordingRoleId = roleId,
                message = null
            )
        } catch (e: Exception) {
            Log.e("VoiceprintsVM", "startRecording failed", e)
            mediaRecorder?.release()
            mediaRecorder = null
            recordingFile?.delete()
            recordingFile = null
            _state.value = _state.value.copy(message = "录音启动失败: ${e.message}")
        }
    }

    /** Stop recording without uploading; the recorded file is kept in the state. */
    fun stopRecording() {
        try {
            // stop() throws a RuntimeException when no valid audio was captured, for example when
            // it is called right after start; the catch below handles that case.
            mediaRecorder?.stop()
            mediaRecorder?.release()
            mediaRecorder = null
            val file = recordingFile
            recordingFile = null

            // recordingRoleId is kept on purpose, so getRecordedFileUri can still match the
            // finished recording to its role.
            _state.value = _state.value.copy(isRecording = false)

            // A missing or zero-length file counts as a failed recording and is deleted instead of
            // kept.
            if (file != null && file.exists() && file.length() > 0) {
                // Keep the file URI for a later upload
                _state.value = _state.value.copy(recordedFileUri = Uri.fromFile(file))
            } else {
                file?.delete()
                _state.value = _state.value.copy(message = "录音文件为空", recordedFileUri = null)
            }
        } catch (e: Exception) {
            Log.e("VoiceprintsVM", "stopRecording failed", e)
            // Releases the recorder and drops both references, so the next startRecording begins
            // from a clean slate.
            mediaRecorder?.release()
            mediaRecorder = null
            recordingFile = null
            _state.value = _state.value.copy(isRecording = false, message = "录音停止失败: ${e.message}", recordedFileUri = null)
        }
    }

    fun cancelRecording() {
        try {
            mediaRecorder?.stop()
            mediaRecorder?.release()
        } catch (e: Exception) { mediaRecorder?.release() }
        mediaRecorder = null
        recordingFile?.delete()
        recordingFile = null
        // Also delete the previously recorded file
        _state.value.recordedFileUri?.let { uri ->
            if (uri.scheme == "file") File(uri.path!!).delete()
        }
        // Unlike stopRecording, this also clears recordingRoleId, so no role is linked to a
        // recording any more.
        _state.value = _state.value.copy(isRecording = false, recordingRoleId = null, recordedFileUri = null)
    }

    /** Get the recorded file URI if it matches the given roleId */
    fun getRecordedFileUri(roleId: Int): Uri? {
        // If the recording was made for role 5, asking for role 7 returns null even though a file
        // exists.
        return if (_state.value.recordingRoleId == roleId) _state.value.recordedFileUri else null
    }

    /** Upload the previously recorded file to the server */
    fun uploadRecordedFile(roleId: Int) {
        // Returns silently when there is no recording or its Uri is not a file; a missing file
        // gets a message before any coroutine starts.
        val uri = _state.value.recordedFileUri ?: return
        if (uri.scheme != "file") return
        val file = File(uri.path!!)
        if (!file.exists()) {
            _state.value = _state.value.copy(message = "录音文件不存在")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(message = null, isUploading = true)
            try {
                // Sent as audio/mpeg in a multipart field named "file", using the cached file's
                // name.
                val requestBody = file.asRequestBody("audio/mpeg".toMediaTypeOrNull())
                val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                val res = api.uploadVoiceprintAudio(roleId, part)
                if (res.success) {
                    _state.value = _state.value.copy(message = "录音已上传")
                    loadVoiceprints()
                } else {
                    _state.value = _state.value.copy(message = res.message.ifEmpty { "上传失败" })
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(message = "上传失败: ${e.message}")
            } finally {
                // Runs on success and on failure alike: the Uri and role are cleared and the file
                // is deleted, so a failed upload means recording again.
                _state.value = _state.value.copy(isUploading = false, recordedFileUri = null, recordingRoleId = null)
                file.delete()
            }
        }
    }

    /** Clear the recorded file without uploading */
    fun clearRecordedFile() {
        // Deletes the kept file but leaves recordingRoleId unchanged.
        _state.value.recordedFileUri?.let { uri ->
            if (uri.scheme == "file") File(uri.path!!).delete()
        }
        _state.value = _state.value.copy(recordedFileUri = null)
    }

    /**
     * Does the same upload as uploadRecordedFile but takes the file directly, and resets only
     * isUploading, leaving recordedFileUri and recordingRoleId alone.
     */
    private fun uploadRecordedAudio(roleId: Int, file: File) {
        viewModelScope.launch {
            _state.value = _state.value.copy(message = null, isUploading = true)
            try {
                val requestBody = file.asRequestBody("audio/mpeg".toMediaTypeOrNull())
                val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                val res = api.uploadVoiceprintAudio(roleId, part)
                if (res.success) {
                    _state.value = _state.value.copy(message = "录音已上传")
                    loadVoiceprints()
                } else {
                    _state.value = _state.value.copy(message = res.message.ifEmpty { "上传失败" })
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(message = "上传失败: ${e.message}")
            } finally {
                _state.value = _state.value.copy(isUploading = false)
                file.delete()
            }
        }
    }

    fun uploadAudioFile(roleId: Int, uri: Uri) {
        viewModelScope.launch {
            _state.value = _state.value.copy(message = null, isUploading = true)
            // The content is copied to a cache file because asRequestBody needs a File; it is
            // named .wav and sent as audio/wav whatever the source format is.
            val tempFile = File(context.cacheDir, "voiceprint_upload_${System.currentTimeMillis()}.wav")
            try {
                // A null stream sets a message and leaves the coroutine; the finally block still
                // resets isUploading.
                val inputStream = context.contentResolver.openInputStream(uri)
                    ?: run {
                        _state.value = _state.value.copy(message = "无法读取文件")
                        return@launch
                    }
                inputStream.use { input ->
                    tempFile.outputStream().use { output -> input.copyTo(output) }
                }

                val requestBody = tempFile.asRequestBody("audio/wav".toMediaTypeOrNull())
                val part = MultipartBody.Part.createFormData("file", tempFile.name, requestBody)

                val res = api.uploadVoiceprintAudio(roleId, part)
                if (res.success) {
                    _state.value = _state.value.copy(message = "音频已上传")
                    loadVoiceprints()
                } else {
                    _state.value = _state.value.copy(message = res.message.ifEmpty { "上传失败" })
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(message = "上传失败: ${e.message}")
            } finally {
                _state.value = _state.value.copy(isUploading = false)
                // The temp copy is deleted whether the upload succeeded, was refused or failed.
                tempFile.delete()
            }
        }
    }

    fun getAudioUrl(roleId: Int): String {
        // Builds the audio address for roleId with the current token as a query parameter; a
        // missing token gives an empty value.
        val token = tokenManager.getTokenSync()
        return "${Constants.serverUrl("https://app.example/wetalk")}/api/voiceprints/$roleId/audio?token=${token ?: ""}"
    }

    fun setPlayingRoleId(roleId: Int?) {
        // Records which item is playing so the UI can mark it; null means nothing is playing.
        _state.value = _state.value.copy(playingRoleId = roleId)
    }

    fun clearMessage() { _state.value = _state.value.copy(message = null) }

    override fun onCleared() {
        super.onCleared()
        // Frees the recorder and deletes any recording still in progress when the ViewModel is
        // destroyed.
        mediaRecorder?.release()
        recordingFile?.delete()
    }
}
