/*
 * Holds one immutable snapshot of the login screen, covering loading, error and success flags, the
 * SMS code countdown, and two separate WeChat stages: preview and bind.
 */
package com.dallaria.wetalk.ui.login

import com.dallaria.wetalk.data.model.UserInfo

/**
 * Every field has a default, so the no-argument instance is the idle state with empty strings
 * rather than nulls.
 */
data class LoginUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val loginSuccess: Boolean = false,
    val userInfo: UserInfo? = null,
    val smsSent: Boolean = false,
    val smsCountdown: Int = 0,
    val isSendingSms: Boolean = false,
    val registeredPhone: String = "",
    val isWechatLoggingIn: Boolean = false,
    val isWechatPreview: Boolean = false,
    val wechatPreviewKey: String = "",
    val wechatBindNickname: String = "",
    val wechatBindAvatarUrl: String = "",
    val isWechatBindRequired: Boolean = false,
    val wechatBindKey: String = "",
    val wechatNickname: String = "",
    val wechatAvatarUrl: String = ""
)
