/*
 * Backs the devices screen with one `DevicesUiState` flow. `loadDevices` builds the scope list (a
 * personal entry plus one per account team) and picks a scope, restoring a stored choice where it
 * can. It then fetches that scope's devices. The add, edit, delete and upload actions each call
 * the repository, then post a message and reload through `loadDevices` on success. Every update
 * replaces the state with a `copy` of the current value, so each action changes only its own
 * fields.
 */
package com.dallaria.wetalk.ui.devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.model.DeviceInfo
import com.dallaria.wetalk.data.repository.DeviceRepository
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.data.workspace.WorkspaceManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

@HiltViewModel
class DevicesViewModel @Inject constructor(
    private val repository: DeviceRepository,
    private val workspaceManager: WorkspaceManager
) : ViewModel() {

    /**
     * The only writable state. Every method below changes it by copying the current value, so
     * fields set by one action stay in place across the others.
     */
    private val _devicesState = MutableStateFlow(DevicesUiState())
    val devicesState: StateFlow<DevicesUiState> = _devicesState

    fun loadDevices() {
        viewModelScope.launch {
            // Ensure the account has been fetched so that we can get teams
            if (workspaceManager.account.value.teams.isEmpty()) {
                // Called only when no teams are known yet. Its result is read back from
                // `account.value` on the next line.
                workspaceManager.refreshAccount()
            }
            val accountInfo = workspaceManager.account.value
            val teams = accountInfo.teams
            val currentWs = workspaceManager.currentWorkspace
            val organizationTeam = currentWs as? Workspace.Team

            val scopes = buildList {
                // Team id 0 is the personal scope. It is always first and always counts as a
                // manager scope, so `scopes.first()` below never fails.
                add(DeviceScopeOption(teamId = 0, label = "个人账号", isManager = true))
                teams.forEach { team ->
                    add(
                        DeviceScopeOption(
                            teamId = team.teamId,
                            label = team.teamName.ifBlank { "团队#${team.teamId}" },
                            isManager = team.role == "owner" || team.role == "leader"
                        )
                    )
                }
            }

            // A negative stored id never passes the first two checks in the `when` below.
            val persisted = workspaceManager.devicesScopeId.value
            val teamsEmpty = teams.isEmpty()
            // Uses the current workspace's team only if that team is also in the account's team
            // list; otherwise falls back to 0.
            val workspaceScopeId = if (organizationTeam != null) {
                scopes.firstOrNull { it.teamId.toLong() == organizationTeam.teamId }?.teamId ?: 0
            } else {
                0
            }
            // A persisted scope that still exists wins, otherwise fall back to the current workspace's team
            val selectedScopeId = when {
                // For example, with stored 7, teams [3, 5] and current workspace team 5, 7 is not
                // a scope, teams exist, so 5 is selected. With stored 3 instead, 3 wins.
                persisted >= 0 && scopes.any { it.teamId == persisted } -> persisted
                !teamsEmpty -> workspaceScopeId
                // Teams are empty here, so a stored non-negative id is kept even though no scope
                // matches it. `scope` then falls back to the personal entry.
                persisted >= 0 -> persisted
                else -> 0
            }
            val scope = scopes.firstOrNull { it.teamId == selectedScopeId } ?: scopes.first()
            // Persist the selected scope only once teams are known
            if (!teamsEmpty) {
                // An account with no teams does not overwrite the stored choice.
                workspaceManager.setDevicesScopeId(selectedScopeId)
            }

            // Sets `isLoading` and clears `error` before the fetch. `fetchDevices` later resets
            // `isLoading` on either outcome.
            _devicesState.value = _devicesState.value.copy(
                isLoading = true,
                error = null,
                scopes = scopes,
                selectedScopeId = selectedScopeId,
                currentScopeIsManager = scope.isManager
            )
            fetchDevices(selectedScopeId)
        }
    }

    fun selectScope(scopeId: Int) {
        // Ids not in the current scope list are ignored, and nothing is stored or fetched.
        val scope = _devicesState.value.scopes.firstOrNull { it.teamId == scopeId } ?: return
        workspaceManager.setDevicesScopeId(scopeId)
        _devicesState.value = _devicesState.value.copy(
            isLoading = true,
            error = null,
            selectedScopeId = scopeId,
            currentScopeIsManager = scope.isManager
        )
        viewModelScope.launch { fetchDevices(scopeId) }
    }

    private suspend fun fetchDevices(scopeId: Int) {
        // On failure the previous `devices` list is kept and only `error` is set. An answer for a
        // scope that is no longer selected is dropped; the selected scope's own fetch follows.
        repository.listDevices(scopeId).takeIf { _devicesState.value.selectedScopeId == scopeId }?.fold(
            onSuccess = { list ->
                _devicesState.value = _devicesState.value.copy(devices = list, isLoading = false)
            },
            onFailure = { e ->
                _devicesState.value = _devicesState.value.copy(error = e.message, isLoading = false)
            }
        )
    }

    fun refresh() {
        loadDevices()
    }

    fun openAddDialog() {
        // Clears the previous preview number, token and colour before a new preview is requested.
        // The owner name defaults to the account nickname, or empty if there is no account.
        _devicesState.value = _devicesState.value.copy(
            showAddDialog = true,
            addPreviewNo = "",
            addPreviewToken = "",
            addColor = "",
            addOwnerName = workspaceManager.account.value.account?.nickname ?: ""
        )
        refreshAddPreview()
    }

    fun refreshAddPreview() {
        // Read before launching, so the preview is for the scope selected when the call was made.
        val scopeId = _devicesState.value.selectedScopeId
        viewModelScope.launch {
            _devicesState.value = _devicesState.value.copy(
                isAddPreviewLoading = true
            )
            // On failure, a locally generated number with an empty token is shown, and
            // `createError` explains that the service fallback was used.
            repository.previewDeviceNo(scopeId).fold(
                onSuccess = { preview ->
                    _devicesState.value = _devicesState.value.copy(
                        addPreviewNo = preview.deviceNo,
                        addPreviewToken = preview.previewToken,
                        isAddPreviewLoading = false,
                        createError = null
                    )
                },
                onFailure = { e ->
                    _devicesState.value = _devicesState.value.copy(
                        addPreviewNo = localDeviceNo(scopeId),
                        addPreviewToken = "",
                        isAddPreviewLoading = false,
                        createError = "编号服务暂不可用，已用本地暂定编号（${e.message ?: "网络异常"}）"
                    )
                }
            )
        }
    }

    fun setAddColor(color: String) {
        _devicesState.value = _devicesState.value.copy(addColor = color)
    }

    private fun localDeviceNo(scopeId: Int): String {
        // For example, scope 0 gives "P" followed by 10 random digits, 11 characters in all. Any
        // positive team id gives a "T" prefix instead.
        val prefix = if (scopeId > 0) "T" else "P"
        val digits = (1..10).map { Random.nextInt(0, 10).toString() }.joinToString("")
        return "$prefix$digits"
    }

    fun closeAddDialog() {
        _devicesState.value = _devicesState.value.copy(showAddDialog = false)
    }

    fun openEditDialog(device: DeviceInfo) {
        _devicesState.value = _devicesState.value.copy(editingDevice = device)
    }

    fun closeEditDialog() {
        _devicesState.value = _devicesState.value.copy(editingDevice = null)
    }

    fun createDevice(isVirtual: Boolean) {
        val state = _devicesState.value
        viewModelScope.launch {
            _devicesState.value = state.copy(isLoading = true, message = null)
            // The virtual flag is sent as 1 or 0.
            repository.createDevice(
                state.selectedScopeId,
                if (isVirtual) 1 else 0,
                state.addPreviewNo,
                state.addPreviewToken,
                state.addColor
            ).fold(
                onSuccess = { result ->
                    val success = result["success"] as? Boolean ?: false
                    val message = result["message"] as? String ?: ""
                    if (success) {
                        // A missing or non-string `device_no` leaves the message without a number.
                        val deviceNo = result["device_no"] as? String ?: ""
                        val msg = if (deviceNo.isNotBlank()) "添加成功：$deviceNo" else "添加成功"
                        _devicesState.value = _devicesState.value.copy(
                            message = msg,
                            showAddDialog = false
                        )
                        // `loadDevices` sets `isLoading` again, so the spinner stays on until the
                        // reload finishes.
                        loadDevices()
                    } else {
                        // Reported as not successful, and also used when `success` is missing or
                        // not a Boolean. The server's message is shown and may be empty.
                        _devicesState.value = _devicesState.value.copy(isLoading = false, message = message)
                    }
                },
                onFailure = { e ->
                    _devicesState.value = _devicesState.value.copy(
                        isLoading = false, message = "添加失败: ${e.message}"
                    )
                }
            )
        }
    }

    /**
     * A null `isVirtual` is passed on as null; true maps to 1 and false to 0. `color` defaults to
     * null.
     */
    fun updateDevice(devId: Int, isVirtual: Boolean?, color: String? = null) {
        viewModelScope.launch {
            _devicesState.value = _devicesState.value.copy(isLoading = true, message = null)
            repository.updateDevice(
                devId,
                isVirtual?.let { if (it) 1 else 0 },
                color
            ).fold(
                onSuccess = { result ->
                    val success = result["success"] as? Boolean ?: false
                    val message = result["message"] as? String ?: ""
                    if (success) {
                        // Clearing `editingDevice` closes the edit dialog before the reload.
                        _devicesState.value = _devicesState.value.copy(message = "更新成功", editingDevice = null)
                        loadDevices()
                    } else {
                        _devicesState.value = _devicesState.value.copy(isLoading = false, message = message)
                    }
                },
                onFailure = { e ->
                    _devicesState.value = _devicesState.value.copy(
                        isLoading = false, message = "更新失败: ${e.message}"
                    )
                }
            )
        }
    }

    /**
     * Same result handling as `updateDevice`: close the editor and reload on success, or show the
     * server or error message.
     */
    fun deleteDevice(devId: Int) {
        viewModelScope.launch {
            _devicesState.value = _devicesState.value.copy(isLoading = true, message = null)
            repository.deleteDevice(devId).fold(
                onSuccess = { result ->
                    val success = result["success"] as? Boolean ?: false
                    val message = result["message"] as? String ?: ""
                    if (success) {
                        _devicesState.value = _devicesState.value.copy(message = "删除成功", editingDevice = null)
                        loadDevices()
                    } else {
                        _devicesState.value = _devicesState.value.copy(isLoading = false, message = message)
                    }
                },
                onFailure = { e ->
                    _devicesState.value = _devicesState.value.copy(
                        isLoading = false, message = "删除失败: ${e.message}"
                    )
                }
            )
        }
    }

    /**
     * Lets the UI drop a message once it has been shown, so it is not shown again after the next
     * state change.
     */
    fun clearMessage() {
        _devicesState.value = _devicesState.value.copy(message = null)
    }

    /**
     * Uploads to the given device number, independent of the selected scope. On success it reloads
     * but does not touch any dialog state.
     */
    fun uploadAudio(filePart: MultipartBody.Part, deviceNo: String) {
        viewModelScope.launch {
            _devicesState.value = _devicesState.value.copy(isLoading = true, message = null)
            repository.uploadAudio(filePart, deviceNo).fold(
                onSuccess = { result ->
                    val success = result["success"] as? Boolean ?: false
                    val message = result["message"] as? String ?: ""
                    if (success) {
                        _devicesState.value = _devicesState.value.copy(message = "上传成功")
                        loadDevices()
                    } else {
                        _devicesState.value = _devicesState.value.copy(isLoading = false, message = message)
                    }
                },
                onFailure = { e ->
                    _devicesState.value = _devicesState.value.copy(
                        isLoading = false, message = "上传失败: ${e.message}"
                    )
                }
            )
        }
    }
}
