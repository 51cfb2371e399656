/*
 * Holds the active workspace, the account panel data and the device view scope as StateFlows, and
 * seeds the workspace and scope from TokenManager at construction. switchTo persists the workspace
 * before it publishes the change, then resets the scope to -1, which is persisted too.
 * refreshAccount fills the account state from the API.
 */
package com.dallaria.wetalk.data.workspace

import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.MyTeamInfo
import com.dallaria.wetalk.util.TokenManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 工作空间管理器。维护 active workspace + 账号面板数据，
 * 空间选择持久化到 TokenManager。
 */
@Singleton
class WorkspaceManager @Inject constructor(
    private val tokenManager: TokenManager,
    private val api: ApiService,
) {
    private val _workspace = MutableStateFlow<Workspace>(tokenManager.getActiveWorkspace())
    val workspace: StateFlow<Workspace> = _workspace.asStateFlow()
    val currentWorkspace: Workspace get() = _workspace.value

    // 账号面板数据（账号信息 + 团队列表）
    private val _account = MutableStateFlow(AccountState())
    val account: StateFlow<AccountState> = _account.asStateFlow()

    /**
     * 设备视图 scope，持久化到 TokenManager；切换空间时复位为 -1。
     */
    private val _devicesScopeId = MutableStateFlow(tokenManager.getDevicesScopeId())
    val devicesScopeId: StateFlow<Int> = _devicesScopeId.asStateFlow()
    fun setDevicesScopeId(teamId: Int) {
        // An equal value returns early and skips both the flow update and the TokenManager write.
        if (_devicesScopeId.value == teamId) return
        _devicesScopeId.value = teamId
        tokenManager.setDevicesScopeIdSync(teamId)
    }

    /** 拉取账号面板数据。未登录（无 token）不拉。 */
    suspend fun refreshAccount() {
        if (tokenManager.getTokenSync() == null) return
        // Only the flag changes here, so the previous account and teams stay visible while
        // loading.
        _account.value = _account.value.copy(loading = true)
        try {
            val me = api.getAccountMe()
            if (me.success) {
                // On success the whole state is replaced, with the teams taken from me.teams. On
                // failure or an exception only loading is cleared, so the old data is kept.
                _account.value = AccountState(account = me, teams = me.teams, loading = false)
            } else {
                _account.value = _account.value.copy(loading = false)
            }
        } catch (e: Exception) {
            _account.value = _account.value.copy(loading = false)
        }
    }

    fun switchTo(workspace: Workspace) {
        tokenManager.setActiveWorkspaceSync(workspace)
        _workspace.value = workspace
        setDevicesScopeId(-1)  // 切换空间时复位设备 scope
    }

    fun switchToPersonal() = switchTo(Workspace.Personal)

    /**
     * Falls back to the personal workspace when the active team is gone; isRemoved is asked with
     * the team's id. Returns whether it fell back.
     */
    suspend fun syncWorkspace(isRemoved: suspend (Long) -> Boolean): Boolean {
        val team = currentWorkspace as? Workspace.Team ?: return false
        if (!isRemoved(team.teamId)) return false
        switchToPersonal()
        return true
    }

    fun switchToTeam(team: MyTeamInfo) =
        switchTo(Workspace.Team(team.teamId.toLong(), team.teamName, team.role))
}
