/*
 * Composable visibility button that pairs the toggle callback with the icon, both bound to one
 * flag.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * 注册对话框 - 密码可见性切换按钮
 */
internal class RegisterDialogPasswordButton(
    private val passwordVisible: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // remember keeps a single toggle instance across recompositions, so onClick stays the same
        // object.
        val onToggle = remember { RegisterDialogPasswordToggle(passwordVisible) }

        // The icon is called, not passed as the content lambda: a class standing for a composable
        // function type has no Function2 bridge, so passing it fails at run time.
        IconButton(onClick = onToggle) { RegisterDialogPasswordIcon(passwordVisible).invoke() }
    }
}
