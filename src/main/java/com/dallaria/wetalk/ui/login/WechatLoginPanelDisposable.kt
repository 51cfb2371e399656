/*
 * Dispose handler that cancels the view model's MIUI timeout when the effect leaves composition or
 * restarts.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.runtime.DisposableEffectResult

/**
 * 微信登录面板 - 清理 MIUI 超时回调
 */
internal class WechatLoginPanelDisposable(
    private val viewModel: LoginViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.cancelMiuiTimeout()
    }
}
