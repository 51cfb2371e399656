/*
 * The two panels of the WeChat login: the preview panel shows the WeChat nickname and avatar the
 * server read for the auth code and asks to confirm (confirmWechatLogin), and the bind panel,
 * shown when the server answers bind_required, binds a phone checked with an SMS code
 * (bindWechatLoginPhone) and so logs in. Cancelling either clears its step in the view model.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.ThemeColor

@Composable
internal fun WechatPreviewPanel(viewModel: LoginViewModel, uiState: LoginUiState) {
    AlertDialog(
        onDismissRequest = viewModel::cancelWechatPreview,
        title = { Text("微信登录") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                WechatAvatar(uiState.wechatAvatarUrl, 64.dp)
                Text(uiState.wechatNickname, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("使用此微信账号登录 WeTalk", fontSize = 13.sp, color = ThemeColor.textSecondary)
                uiState.errorMessage?.let { Text(it, color = Error, fontSize = 13.sp) }
            }
        },
        confirmButton = {
            Button(onClick = viewModel::confirmWechatLogin, enabled = !uiState.isLoading) {
                Text(if (uiState.isLoading) "登录中..." else "确认登录")
            }
        },
        dismissButton = { TextButton(onClick = viewModel::cancelWechatPreview) { Text("取消") } }
    )
}

/**
 * The phone and code fields use the register dialog's input filters (11 and 6 digits).
 */
@Composable
internal fun WechatBindPanel(viewModel: LoginViewModel, uiState: LoginUiState) {
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = viewModel::cancelWechatBind,
        title = { Text("绑定手机号") },
        text = {
            // Scrolls, as the register dialog does, so the message stays reachable on a short screen.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    WechatAvatar(uiState.wechatBindAvatarUrl, 40.dp)
                    Text(uiState.wechatBindNickname, fontWeight = FontWeight.Bold)
                }
                Text("首次使用微信登录，请绑定手机号", fontSize = 13.sp, color = ThemeColor.textSecondary)
                val countdown = remember(uiState) { SdkBindCountdownText(uiState) }
                PhoneAndCodeFields(
                    phone.value, remember { RegisterDialogPhoneInput(phone) },
                    code.value, remember { RegisterDialogCodeInput(code) },
                    uiState, remember { SdkBindSendCode(viewModel, phone) }
                ) { countdown.invoke(this) }
                uiState.errorMessage?.let { Text(it, color = Error, fontSize = 13.sp) }
            }
        },
        confirmButton = {
            Button(onClick = { viewModel.bindWechatLoginPhone(phone.value, code.value) }, enabled = !uiState.isLoading) {
                Text(if (uiState.isLoading) "绑定中..." else "绑定并登录")
            }
        },
        dismissButton = { TextButton(onClick = viewModel::cancelWechatBind) { Text("取消") } }
    )
}

/** The WeChat avatar, or a person glyph while the account has none. */
@Composable
private fun WechatAvatar(url: String, size: Dp) {
    val modifier = Modifier.size(size).clip(CircleShape)
    if (url.isNotEmpty()) {
        AsyncImage(model = url, contentDescription = "微信头像", modifier = modifier)
    } else {
        Icon(Icons.Default.AccountCircle, contentDescription = "微信头像", modifier = modifier, tint = ThemeColor.textTertiary)
    }
}
