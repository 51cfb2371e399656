/*
 * The login screen: a password tab and an SMS-code tab over the grid backdrop, the register entry
 * with its dialog, and the WeChat button with the preview and bind panels that follow WeChat's
 * answer. It reports a finished login once through onLoginSuccess; the view model has saved the
 * token and user by then. The small state helpers at the bottom are what the ui/login
 * pieces call to read and write the screen's remembered states.
 */
package com.dallaria.wetalk.ui.login

import android.app.Activity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.wechat.WechatHelper

@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val selectedTab = remember { mutableIntStateOf(0) }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val loginPhone = remember(LoginPhoneState)
    val smsCode = remember { mutableStateOf("") }
    val showRegister = remember { mutableStateOf(false) }

    // The view model outlives the screen, so its success flag is reset as it is reported: the
    // next login reports again, and a logout does not find it still set.
    LaunchedEffect(uiState.loginSuccess) {
        if (uiState.loginSuccess) { viewModel.resetLoginState(); onLoginSuccess() }
    }

    // WeChat answers through WXEntryActivity → WechatHelper.onResp → authResult. The replay cache
    // is cleared first so a result left from an earlier visit does not start a login by itself.
    LaunchedEffect(Unit) {
        WechatHelper.resetReplayCache()
        WechatHelper.authResult.collect(WechatLoginCollector(viewModel))
    }
    // Leaving the screen stops the MIUI watchdog, so it cannot write an error into a gone screen.
    DisposableEffect(Unit) { WechatLoginPanelDisposable(viewModel) }

    Box(Modifier.fillMaxSize().background(ThemeColor.background)) {
        Canvas(Modifier.fillMaxSize(), onDraw = LoginScreenBackground)
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("WeTalk", fontSize = 32.sp, fontWeight = FontWeight.Bold, color = ThemeColor.textPrimary)
            Spacer(Modifier.height(24.dp))
            TabRow(selectedTabIndex = selectedTabValue(selectedTab)) {
                LoginTabs(selectedTab, viewModel)
            }
            Spacer(Modifier.height(16.dp))
            if (selectedTabValue(selectedTab) == 0) {
                OutlinedTextField(
                    value = username.value,
                    onValueChange = { username.value = it },
                    label = { Text("用户名/手机号") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    label = { Text("密码") },
                    singleLine = true,
                    visualTransformation = if (isPasswordVisible(passwordVisible)) VisualTransformation.None
                    else PasswordVisualTransformation(),
                    trailingIcon = { RegisterDialogPasswordButton(passwordVisible).invoke() },
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                val countdown = remember(uiState) { SmsCountdownText(uiState) }
                PhoneAndCodeFields(
                    loginPhone.value, remember { LoginPhoneChangeFirst(loginPhone) },
                    smsCode.value, { smsCode.value = it.filter(Char::isDigit).take(6) },
                    uiState, SmsSendCode(viewModel, loginPhone.value)
                ) { countdown.invoke(this) }
            }
            uiState.errorMessage?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = Error, fontSize = 13.sp)
            }
            Spacer(Modifier.height(20.dp))
            Button(
                onClick = {
                    if (selectedTabValue(selectedTab) == 0) viewModel.login(username.value, password.value)
                    else viewModel.smsLogin(loginPhone.value, smsCode.value)
                },
                enabled = !uiState.isLoading,
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) { Text(if (uiState.isLoading) "登录中..." else "登录") }
            TextButton(onClick = remember { ShowRegisterClick(viewModel, showRegister) }) { Text("没有账号？立即注册") }
            OutlinedButton(
                onClick = { viewModel.startWechatSdkLogin(context as? Activity) },
                enabled = !uiState.isWechatLoggingIn,
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (uiState.isWechatLoggingIn) "正在打开微信..." else "微信登录") }
        }
    }

    if (showRegister.value) {
        RegisterDialog(
            viewModel = viewModel,
            uiState = uiState,
            // 去登录: the registered phone goes into the SMS tab's phone field.
            onGoLogin = { phone ->
                LoginPhoneChangeFirst(loginPhone).invoke(phone)
                setSelectedTab(selectedTab, 1)
                viewModel.consumeRegisteredPhone()
                viewModel.clearError()
                setShowRegister(showRegister, false)
            },
            onDismiss = { setShowRegister(showRegister, false) }
        )
    }
    if (uiState.isWechatPreview) WechatPreviewPanel(viewModel, uiState)
    if (uiState.isWechatBindRequired) WechatBindPanel(viewModel, uiState)
}

// ── State helpers the ui/login pieces call ─────────────────────────────

internal fun setLoginPhone(state: MutableState<String>, value: String) { state.value = value }
internal fun selectedTabValue(state: MutableIntState): Int = state.intValue
internal fun setSelectedTab(state: MutableIntState, value: Int) { state.intValue = value }
internal fun isPasswordVisible(state: MutableState<Boolean>): Boolean = state.value
internal fun setPasswordVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowRegister(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun registerPhoneValue(state: MutableState<String>): String = state.value
internal fun registerCodeValue(state: MutableState<String>): String = state.value
internal fun registerPasswordValue(state: MutableState<String>): String = state.value
internal fun registerNicknameValue(state: MutableState<String>): String = state.value
