/*
 * Builds the row content of the WeChat bind button from shared profile UI state. Unlike the save
 * and confirm contents, the label always shows, and a spinner is only added in front of it.
 */
package com.dallaria.wetalk.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Prefixes the bind label with a spinner while the binding is in progress.
private class ConfirmWechatButtonContent(
    private val uiState: State<ProfileUiState>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading wechatBinding here makes the content recompose when binding starts or ends.
        // While it is true, the row holds the spinner, a 6 dp gap, then the label.
        if (uiState.value.wechatBinding) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            // The gap sits inside the branch, so when no binding is running the label has no
            // leading space.
            Spacer(modifier = Modifier.width(6.dp))
        }
        Text(
            text = "确认绑定",
            fontSize = 15.sp,
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}
