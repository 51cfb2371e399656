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
    val updateMessage: String? = null,
    val loggedOut: Boolean = false,
    val quota: StoreQuota? = null,
    val isUploadingAvatar: Boolean = false,
    val wechatInfo: WechatInfo? = null,
    val isLoadingWechat: Boolean = false,
    val isBindingWechat: Boolean = false,
    val wechatMessage: String? = null,
    val wechatPreviewRequired: Boolean = false,
    val wechatPreviewNickname: String = "",
    val wechatPreviewAvatar: String = "",
    val wechatPreviewKey: String = ""
)
