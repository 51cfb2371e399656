/*
 * Holds the profile screen's state in a single ProfileUiState flow, which every method updates by
 * copying the current value. loadProfile refreshes the account and user record, then starts the
 * quota and WeChat lookups as separate coroutines, so those two can finish in either order. WeChat
 * binding takes two steps: startWechatBind opens the WeChat client, onWechatAuthResult exchanges
 * the returned code for a preview and its key, and confirmWechatBind spends that key. Logout sets
 * loggedOut, and resetLoggedOut clears it once the screen has reacted.
 */
package com.dallaria.wetalk.ui.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.repository.DeviceRepository
import com.dallaria.wetalk.data.repository.UserRepository
import com.dallaria.wetalk.data.workspace.AccountState
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.data.workspace.WorkspaceManager
import com.dallaria.wetalk.wechat.WechatHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val deviceRepository: DeviceRepository,
    private val api: ApiService,
    private val workspaceManager: WorkspaceManager,
) : ViewModel() {

    private val _state = MutableStateFlow(ProfileUiState())
    /**
     * Exposes the mutable flow under its read-only type, so only this class can emit new states.
     */
    val state: StateFlow<ProfileUiState> = _state

    /**
     * Passed straight through from WorkspaceManager; this class never writes these two flows.
     */
    val workspace: StateFlow<Workspace> = workspaceManager.workspace
    val accountState: StateFlow<AccountState> = workspaceManager.account

    fun loadProfile() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            // The account is refreshed first and awaited before the user record is fetched. If
            // getMe fails, userInfo becomes null rather than keeping the old value.
            workspaceManager.refreshAccount()
            val me = userRepository.getMe()
            _state.value = _state.value.copy(isLoading = false, userInfo = me.getOrNull())
            loadQuota()
            loadWechatInfo()
        }
    }

    fun switchWorkspace(workspace: Workspace) {
        // The workspace is switched before loadProfile, so loadQuota reads the new
        // currentWorkspace.
        workspaceManager.switchTo(workspace)
        // The quota belongs to the previous workspace; drop it until it is reloaded.
        _state.value = _state.value.copy(quotaInfo = null)
        loadProfile()
    }

    /** Loads the store quota; it is only shown when the store has one. */
    private fun loadQuota() {
        viewModelScope.launch {
            val ws = workspaceManager.currentWorkspace
            // A Personal workspace sends "personal" and any other workspace sends null. A failed
            // call writes nothing, so quotaInfo stays null after a workspace switch until a
            // request succeeds.
            val wt = if (ws is Workspace.Personal) "personal" else null
            deviceRepository.getStoreQuota(wt)
                .onSuccess { q ->
                    _state.value = _state.value.copy(quotaInfo = if (q.hasQuota) q else null)
                }
        }
    }

    fun loadWechatInfo() {
        viewModelScope.launch {
            _state.value = _state.value.copy(wechatLoading = true)
            try {
                // A failed or empty response only clears the loading flag, so any wechatInfo
                // already shown is kept.
                val response = api.getWechatInfo()
                if (response.success && response.data != null) {
                    _state.value = _state.value.copy(wechatInfo = response.data, wechatLoading = false)
                } else {
                    _state.value = _state.value.copy(wechatLoading = false)
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(wechatLoading = false)
            }
        }
    }

    fun startWechatBind() {
        // These checks return before wechatBinding is set, so a missing SDK or client leaves the
        // binding flag untouched.
        if (!WechatHelper.isInitialized) {
            _state.value = _state.value.copy(wechatMessage = "微信SDK未初始化，请配置WECHAT_APP_ID")
            return
        }
        if (!WechatHelper.isWxInstalled()) {
            _state.value = _state.value.copy(wechatMessage = "请先安装微信客户端")
            return
        }
        // wechatBinding stays true after a successful send until onWechatAuthResult or cancelBind
        // resets it.
        _state.value = _state.value.copy(wechatBinding = true, wechatMessage = null)
        val sent = WechatHelper.sendAuthRequest()
        if (!sent) {
            _state.value = _state.value.copy(wechatBinding = false, wechatMessage = "拉起微信失败，请重试")
        }
    }

    fun onWechatAuthResult(errCode: Int, code: String) {
        // A zero errCode with a blank code goes to the failure branch with code=0 in the message.
        if (errCode == 0 && code.isNotBlank()) {
            viewModelScope.launch {
                _state.value = _state.value.copy(wechatLoading = true)
                try {
                    // This only fetches a preview. The account is linked later by
                    // confirmWechatBind, using the previewKey stored here.
                    val response = api.sdkPreview(mapOf("code" to code))
                    if (response.success) {
                        _state.value = _state.value.copy(
                            wechatLoading = false,
                            wechatBinding = false,
                            showWechatPreview = true,
                            wechatPreviewNickname = response.nickname,
                            wechatPreviewAvatarUrl = response.avatarUrl,
                            wechatPreviewKey = response.previewKey,
                        )
                    } else {
                        _state.value = _state.value.copy(wechatLoading = false, wechatBinding = false, wechatMessage = response.message.ifEmpty { "获取微信信息失败" })
                    }
                } catch (e: Exception) {
                    _state.value = _state.value.copy(wechatLoading = false, wechatBinding = false, wechatMessage = "获取微信信息失败: ${e.message}")
                }
            }
        } else {
            _state.value = _state.value.copy(
                wechatBinding = false,
                wechatMessage = when (errCode) {
                    -2 -> null // 用户取消，不展示错误
                    else -> "微信授权失败 (code=$errCode)"
                }
            )
        }
    }

    fun confirmWechatBind() {
        // A blank or null key makes this a no-op, which covers both a cancelled preview and a
        // second confirm after the key was used.
        val previewKey = _state.value.wechatPreviewKey
        if (previewKey.isNullOrBlank()) return
        viewModelScope.launch {
            // The preview dialog is hidden before the request, so it stays closed even if binding
            // fails.
            _state.value = _state.value.copy(wechatBinding = true, showWechatPreview = false)
            try {
                val response = api.sdkBindWechat(mapOf("preview_key" to previewKey))
                if (response.success) {
                    // The preview key is cleared in every outcome, so a key is sent at most once.
                    _state.value = _state.value.copy(
                        wechatBinding = false,
                        wechatInfo = response.data,
                        wechatMessage = "微信绑定成功",
                        wechatPreviewKey = "",
                    )
                } else {
                    _state.value = _state.value.copy(wechatBinding = false, wechatMessage = response.message.ifEmpty { "绑定失败" }, wechatPreviewKey = "")
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(wechatBinding = false, wechatMessage = "绑定失败: ${e.message}", wechatPreviewKey = "")
            }
        }
    }

    fun cancelWechatPreview() {
        // Clearing the key to an empty string also disables confirmWechatBind.
        _state.value = _state.value.copy(
            showWechatPreview = false,
            wechatPreviewNickname = "",
            wechatPreviewAvatarUrl = "",
            wechatPreviewKey = "",
        )
    }

    fun cancelBind() {
        _state.value = _state.value.copy(wechatBinding = false, wechatMessage = null)
    }

    fun unbindWechat() {
        // Unlike the other WeChat calls, this sets no loading or binding flag while the request
        // runs.
        viewModelScope.launch {
            try {
                val response = api.unbindWechat()
                if (response.success) {
                    _state.value = _state.value.copy(wechatInfo = null, wechatMessage = "微信已解除绑定")
                } else {
                    _state.value = _state.value.copy(wechatMessage = response.message.ifEmpty { "解除绑定失败" })
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(wechatMessage = "解除绑定失败: ${e.message}")
            }
        }
    }

    fun clearWechatMessage() {
        _state.value = _state.value.copy(wechatMessage = null)
    }

    fun resetLoggedOut() {
        // Writes only when the flag is set, so calling this repeatedly emits nothing new.
        if (_state.value.loggedOut) {
            _state.value = _state.value.copy(loggedOut = false)
        }
    }

    fun updateProfile(displayName: String? = null, password: String? = null, storeName: String? = null) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isUpdating = true, errorMessage = null)
            // Write into the current workspace context; 0 outside a team.
            var ui = _state.value.userInfo
            // The team id is narrowed with toInt. Example: a Team with teamId 12 sends 12, and a
            // Personal workspace sends 0.
            val teamId = (workspaceManager.currentWorkspace as? Workspace.Team)?.teamId?.toInt() ?: 0
            userRepository.updateProfile(displayName, password, storeName, teamId)
                .onSuccess { resp ->
                    if (resp.success) {
                        // Each non-null field is applied locally. A password change never alters
                        // userInfo.
                        ui = when {
                            displayName != null -> ui?.copy(displayName = displayName, storeName = storeName ?: ui?.storeName)
                            storeName != null -> ui?.copy(storeName = storeName)
                            else -> ui
                        }
                        _state.value = _state.value.copy(isUpdating = false, userInfo = ui, errorMessage = null)
                    } else {
                        // A rejected response ends saving and shows the server message; a thrown
                        // failure is caught below.
                        _state.value = _state.value.copy(isUpdating = false, errorMessage = resp.message)
                    }
                }
                .onFailure { _state.value = _state.value.copy(isUpdating = false, errorMessage = "更新失败: ${it.message}") }
        }
    }

    fun clearMessage() {
        _state.value = _state.value.copy(errorMessage = null)
    }

    fun uploadAvatar(uri: Uri) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isAvatarUploading = true, errorMessage = null)
            userRepository.uploadAvatar(uri)
                .onSuccess { resp ->
                    if (resp.success && resp.avatarUrl != null) {
                        // With no userInfo loaded, the URL is dropped and userInfo stays null.
                        val updatedUserInfo = _state.value.userInfo?.copy(avatar = resp.avatarUrl)
                        _state.value = _state.value.copy(
                            isAvatarUploading = false,
                            userInfo = updatedUserInfo,
                            errorMessage = null
                        )
                    } else {
                        _state.value = _state.value.copy(
                            isAvatarUploading = false,
                            errorMessage = resp.message.ifEmpty { "上传失败" }
                        )
                    }
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        isAvatarUploading = false,
                        errorMessage = "头像上传失败: ${it.message}"
                    )
                }
        }
    }

    /**
     * The steps run in a fixed order: the repository logout, then the reset to the personal
     * workspace, then loggedOut, then onComplete. The callback therefore sees the personal
     * workspace already set.
     */
    fun logout(onComplete: () -> Unit = {}) {
        viewModelScope.launch {
            // Its result is not checked, so the local logout proceeds whatever the repository
            // reports.
            userRepository.logout()
            workspaceManager.switchToPersonal()
            _state.value = _state.value.copy(loggedOut = true)
            // The callback runs inside viewModelScope, so it is skipped if the ViewModel is
            // cleared before logout finishes.
            onComplete()
        }
    }
}
