/*
 * Forwards WeChat authorization results to the login view model, but only those whose state string
 * carries the login prefix.
 */
package com.dallaria.wetalk.ui.login

import com.dallaria.wetalk.wechat.WechatAuthResult
import kotlinx.coroutines.flow.FlowCollector

internal class WechatLoginCollector(
    private val viewModel: LoginViewModel
) : FlowCollector<WechatAuthResult> {
    override suspend fun emit(value: WechatAuthResult) {
        // Results with any other state are dropped without calling the view model.
        if (value.state.startsWith("wetalk_login_")) {
            viewModel.onWechatLoginAuthResult(value.errCode, value.code)
        }
    }
}
