/*
 * Labels the register button: one text while uiState.isLoading is true, another otherwise.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.RegisterButtonLabel(uiState: LoginUiState) {
    Text(if (uiState.isLoading) "注册中..." else "注册并登录")
}
