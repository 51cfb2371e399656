/*
 * Forwards cancellation of the WeChat preview to the view model.
 */
package com.dallaria.wetalk.ui.profile

private class CancelWechatPreview(
    private val viewModel: ProfileViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelWechatPreview()
    }
}
