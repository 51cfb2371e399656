/*
 * Action that always runs onDismiss first and onManage second.
 */
package com.dallaria.wetalk.ui.virtualdevice

internal class DismissOrManageAction(
    private val onDismiss: () -> Unit,
    private val onManage: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        onManage()
    }
}
