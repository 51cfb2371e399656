/*
 * Forwards confirmation of the WeChat binding to the view model.
 */
package com.dallaria.wetalk.ui.profile

private class ConfirmWechatBindAction(
    private val viewModel: ProfileViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmWechatBind()
    }
}
