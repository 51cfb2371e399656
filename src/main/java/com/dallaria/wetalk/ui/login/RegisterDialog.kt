/*
 * The register dialog the login screen opens from 没有账号？立即注册: phone, SMS code with its own
 * send button and countdown, password with a visibility button, and nickname, submitted to
 * LoginViewModel.register, which logs the new account in. When the phone is already registered
 * the view model keeps it in registeredPhone and the dialog offers 去登录, which hands the phone
 * back to the login form. Built from the RegisterDialog* pieces of ui/login.
 */
package com.dallaria.wetalk.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallaria.wetalk.ui.theme.Error

/**
 * The fields live in the dialog, so each opening starts empty; onGoLogin receives the registered
 * phone, onDismiss closes the dialog.
 */
@Composable
internal fun RegisterDialog(
    viewModel: LoginViewModel,
    uiState: LoginUiState,
    onGoLogin: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val nickname = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("注册账号") },
        text = {
            // Scrolls, so the message and 去登录 under four fields stay reachable on a short screen.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                val countdown = remember(uiState) { RegisterDialogCountdownText(uiState) }
                PhoneAndCodeFields(
                    phone.value, remember { RegisterDialogPhoneInput(phone) },
                    code.value, remember { RegisterDialogCodeInput(code) },
                    uiState, remember { RegisterDialogSendCode(viewModel, phone) }
                ) { countdown.invoke(this) }
                OutlinedTextField(
                    value = password.value,
                    onValueChange = remember { RegisterDialogPasswordInput(password) },
                    label = { Text("设置密码") },
                    singleLine = true,
                    visualTransformation = if (passwordVisible.value) VisualTransformation.None
                    else PasswordVisualTransformation(),
                    trailingIcon = { RegisterDialogPasswordButton(passwordVisible).invoke() },
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = nickname.value,
                    onValueChange = remember { RegisterDialogNicknameInput(nickname) },
                    label = { Text("昵称") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                uiState.errorMessage?.let { Text(it, color = Error, fontSize = 13.sp) }
                // Only a refusal for an already registered phone fills registeredPhone.
                if (uiState.registeredPhone.isNotEmpty()) {
                    TextButton(onClick = RegisterDialogGoLogin(onGoLogin, uiState)) { Text("去登录") }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = remember { RegisterSubmitClick(viewModel, phone, code, password, nickname) },
                enabled = !uiState.isLoading
            ) { RegisterButtonLabel(uiState) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/**
 * The phone field, then the code field with its send button, as the register dialog, the SMS
 * login tab and the WeChat bind panel show them; each passes its own input filters, send action
 * and button label.
 */
@Composable
internal fun PhoneAndCodeFields(
    phone: String,
    onPhoneChange: (String) -> Unit,
    code: String,
    onCodeChange: (String) -> Unit,
    uiState: LoginUiState,
    onSendCode: () -> Unit,
    sendLabel: @Composable RowScope.() -> Unit,
) {
    OutlinedTextField(
        value = phone,
        onValueChange = onPhoneChange,
        label = { Text("手机号") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        modifier = Modifier.fillMaxWidth()
    )
    OutlinedTextField(
        value = code,
        onValueChange = onCodeChange,
        label = { Text("验证码") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        trailingIcon = {
            TextButton(
                onClick = onSendCode,
                enabled = uiState.smsCountdown == 0 && !uiState.isSendingSms,
                content = sendLabel
            )
        },
        modifier = Modifier.fillMaxWidth()
    )
}
