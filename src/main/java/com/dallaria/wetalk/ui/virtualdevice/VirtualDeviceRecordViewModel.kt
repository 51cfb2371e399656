/*
 * Exposes the recording progress of a virtual device, forwards start and stop calls to the
 * recording service, and builds a device context for the screen. Start and stop hand the
 * application context to VirtualRecordService, and progress is read from that service's state.
 * Loading the context refreshes the account if needed, then merges virtual devices from every
 * scope. It publishes owner text, the current device and the user's devices. Switching the
 * workspace picks a team or personal mode based on the device's team id.
 */
package com.dallaria.wetalk.ui.virtualdevice

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.model.DeviceInfo
import com.dallaria.wetalk.data.model.MyTeamInfo
import com.dallaria.wetalk.data.repository.DeviceRepository
import com.dallaria.wetalk.data.workspace.WorkspaceManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class VirtualDeviceRecordViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val deviceRepository: DeviceRepository,
    private val workspaceManager: WorkspaceManager
) : ViewModel() {

    /**
     * Read straight from the service, so it follows the service's updates instead of holding a
     * copy.
     */
    val recordState: StateFlow<VirtualRecordState> = VirtualRecordService.state

    private val _contextState = MutableStateFlow(VirtualDeviceContextState())
    val contextState: StateFlow<VirtualDeviceContextState> = _contextState.asStateFlow()

    /**
     * 开始录音
     */
    fun start(deviceNo: String) {
        VirtualRecordService.start(context, deviceNo)
    }

    fun stopAndUpload() {
        VirtualRecordService.stopAndUpload(context)
    }

    /**
     * 拉取当前设备上下文（归属、可切换设备列表）
     */
    fun loadDeviceContext(currentDeviceNo: String) {
        viewModelScope.launch {
            // Keeps the previous lists visible during the reload and clears any old error.
            _contextState.value = _contextState.value.copy(loading = true, error = null)

            val acc = workspaceManager.account.value
            // Refreshes when there is no account or no teams, so a user without teams triggers a
            // refresh on every load.
            if (acc.account == null || acc.teams.isEmpty()) {
                workspaceManager.refreshAccount()
            }

            val teams = workspaceManager.account.value.teams

            val merged = LinkedHashMap<String, DeviceInfo>()
            var anySuccess = false

            // Scope 0 is queried first, followed by each team id.
            val scopes = buildList {
                add(0)
                teams.forEach { add(it.teamId) }
            }

            // Requests run one after another in this coroutine, and a scope that fails is simply
            // skipped.
            for (teamId in scopes) {
                deviceRepository.listDevices(teamId)
                    .onSuccess { list ->
                        anySuccess = true
                        list
                            .filter { it.isVirtual == 1 }
                            .forEach { d ->
                                val existing = merged[d.deviceNo]
                                // Devices are deduplicated by deviceNo, and the first copy wins
                                // unless it has no team. For example, a copy with teamId 0
                                // followed by one with teamId 5 keeps the copy with teamId 5.
                                merged[d.deviceNo] = when {
                                    existing == null -> d
                                    existing.teamId <= 0 && d.teamId > 0 -> d
                                    else -> existing
                                }
                            }
                    }
                    .onFailure {
                        // 个别范围失败不阻断整体加载
                    }
            }

            // LinkedHashMap keeps devices in the order they were first seen.
            val devices = merged.values.toList()
            val current = devices.firstOrNull { it.deviceNo == currentDeviceNo }

            val myUserId = workspaceManager.account.value.account?.userId ?: 0
            // If the user id is unknown (0 or less), every merged device counts as the user's own.
            val myDevices = if (myUserId > 0) devices.filter { it.userId == myUserId } else devices

            _contextState.value = VirtualDeviceContextState(
                loading = false,
                ownerText = buildOwnerText(current),
                canSwitchToDeviceOwnerTeam = (current?.teamId ?: 0) > 0,
                currentDevice = current,
                myDevices = myDevices,
                error = if (!anySuccess) "设备信息加载失败" else null
            )
        }
    }

    /**
     * 切换到设备所属工作区
     */
    fun switchWorkspaceFor(device: DeviceInfo) {
        // If the team is missing from the account's teams, a member entry is built from the
        // device, with a default name when the team name is blank.
        if (device.teamId > 0) {
            val team = workspaceManager.account.value.teams.firstOrNull { it.teamId == device.teamId }
                ?: MyTeamInfo(teamId = device.teamId, teamName = device.teamName.ifBlank { "团队" }, role = "member")
            workspaceManager.switchToTeam(team)
        } else {
            workspaceManager.switchToPersonal()
        }
    }

    private fun buildOwnerText(device: DeviceInfo?): String {
        // With no current device, the owner text is empty.
        if (device == null) return ""
        return if (device.teamId > 0) {
            "团队 · ${device.teamName.ifBlank { "团队" }}"
        } else {
            val u = device.userName
            if (!u.isNullOrBlank()) "账号 · $u" else "我的设备"
        }
    }
}
