package com.dallaria.wetalk.ui.profile

import com.dallaria.wetalk.data.model.StoreQuota
import com.dallaria.wetalk.data.model.UserInfo
import com.dallaria.wetalk.data.model.WechatInfo

/**
 * 个人信息页面 UI 状态
 */
data class ProfileUiState(
    val isLoading: Boolean = false,
    val userInfo: UserInfo? = null,
    val isUpdating: Boolean = false,
    val errorMessage: String? = null,
    val loggedOut: Boolean = false,
    val quotaInfo: StoreQuota? = null,
    val isAvatarUploading: Boolean = false,
    val wechatInfo: WechatInfo? = null,
    val wechatLoading: Boolean = false,
    val wechatBinding: Boolean = false,
    val wechatMessage: String? = null,
    val showWechatPreview: Boolean = false,
    val wechatPreviewNickname: String = "",
    val wechatPreviewAvatarUrl: String = "",
    val wechatPreviewKey: String = ""
)
