/*
 * Drives the login screen's state for four sign-in routes: password login, SMS code login, phone
 * registration followed by automatic login, and a two-step WeChat SDK login that may end in phone
 * binding. Every action writes a new copy of a single LoginUiState into one StateFlow that the UI
 * observes. Validation failures set errorMessage at once and return before any coroutine starts.
 * Network work runs in viewModelScope, turning a busy flag on first and off in every branch. The
 * WeChat path needs its calls in order: startWechatSdkLogin, then onWechatLoginAuthResult with the
 * SDK callback, then confirmWechatLogin, and bindWechatLoginPhone when the server asks for
 * binding.
 */
package com.dallaria.wetalk.ui.login

import android.app.Activity
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.UserInfo
import com.dallaria.wetalk.data.repository.UserRepository
import com.dallaria.wetalk.util.TokenManager
import com.dallaria.wetalk.util.toReadableMessage
import com.dallaria.wetalk.wechat.WechatHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Defines a private log tag constant for code in this file.
 */
private const val TAG = "LoginViewModel"

/**
 * Hilt supplies the repository, API and token store. Password login goes through the repository,
 * while SMS, registration and WeChat steps call the API directly.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val api: ApiService,
    private val tokenManager: TokenManager
) : ViewModel() {

    /**
     * Every writer reads the current value and copies it, so fields not named in a copy keep their
     * values across actions; smsCountdown, for example, keeps ticking while a login runs.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState

    /**
     * Holds the running SMS countdown so a repeat send or resetLoginState can cancel it; it stays
     * null until the first successful send.
     */
    private var countdownJob: Job? = null
    /**
     * Holds the pending 8-second watchdog started by startWechatSdkLogin, so a new attempt or
     * cancelMiuiTimeout can stop it.
     */
    private var miuiTimeoutJob: Job? = null

    fun login(username: String, password: String) {
        // Empty or whitespace-only input fails here without a network call.
        if (username.isBlank() || password.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入用户名和密码")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                // The call returns a Result, so network errors arrive through onFailure. The catch
                // below only sees exceptions thrown outside that Result, for example inside the
                // fold lambdas.
                val result = userRepository.login(username, password)
                result.fold(
                    onSuccess = { response ->
                        if (response.success) {
                            val token = response.token
                            // Only the first 8 characters of the token are logged; take copes with
                            // shorter tokens, and a null token prints "null".
                            Log.d(TAG, "Login success, token=${token?.take(8)}...")
                            // The display name falls back to the typed username, and a missing
                            // role becomes -1.
                            val nick = response.displayName ?: username
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                loginSuccess = true,
                                userInfo = UserInfo(username = username, role = response.role ?: -1, displayName = nick)
                            )
                        } else {
                            // success false is a rejection reported by the server, separate from
                            // the onFailure branch below, which handles a failed Result.
                            Log.w(TAG, "Login failed: ${response.message}")
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                errorMessage = response.message ?: "登录失败"
                            )
                        }
                    },
                    onFailure = { error ->
                        Log.e(TAG, "Login network error", error)
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = "网络错误: ${error.message}"
                        )
                    }
                )
            } catch (e: Exception) {
                Log.e(TAG, "Login unexpected error", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "登录异常: ${e.message}"
                )
            }
        }
    }

    fun sendSmsCode(phone: String) {
        // Accepts exactly 11 digits starting with 1: 13800138000 passes, while 1380013800 (10
        // digits) and 23800138000 fail.
        if (!phone.matches(Regex("^1\\d{10}$"))) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入有效的11位手机号")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSendingSms = true, errorMessage = null)
            try {
                val resp = api.sendSmsCode(mapOf("phone" to phone))
                if (resp.success) {
                    // The countdown starts at 60 seconds; startCountdown lowers it to 0 and then
                    // clears smsSent.
                    _uiState.value = _uiState.value.copy(isSendingSms = false, smsSent = true, smsCountdown = 60)
                    startCountdown()
                } else {
                    // An empty server message is replaced by a default, but a whitespace-only
                    // message passes through unchanged.
                    _uiState.value = _uiState.value.copy(isSendingSms = false, errorMessage = resp.message.ifEmpty { "发送失败" })
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isSendingSms = false, errorMessage = e.toReadableMessage("验证码发送失败，请稍后重试"))
            }
        }
    }

    fun register(phone: String, code: String, password: String, nickname: String) {
        if (!phone.matches(Regex("^1\\d{10}$"))) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入有效的11位手机号")
            return
        }
        // The code must be exactly 6 characters long; its characters are not checked for digits.
        if (code.length != 6) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入6位验证码")
            return
        }
        // The range is inclusive: 6 and 20 characters pass, 5 and 21 fail.
        if (password.length !in 6..20) {
            _uiState.value = _uiState.value.copy(errorMessage = "密码长度需为 6-20 位")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val resp = api.register(mapOf(
                    "phone" to phone, "code" to code, "password" to password, "nickname" to nickname
                ))
                if (resp.success) {
                    // 注册成功 → 自动登录
                    val result = userRepository.login(phone, password)
                    result.fold(
                        onSuccess = { loginResp ->
                            if (loginResp.success) {
                                _uiState.value = _uiState.value.copy(isLoading = false, loginSuccess = true, userInfo = UserInfo(username = phone, role = loginResp.role ?: -1, displayName = loginResp.displayName ?: phone))
                            } else {
                                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "注册成功，请使用手机号登录")
                            }
                        },
                        onFailure = { _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "注册成功，请使用手机号登录") }
                    )
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = resp.message.ifEmpty { "注册失败" })
                }
            } catch (e: Exception) {
                val msg = e.toReadableMessage("注册失败，请稍后重试")
                // A readable message containing "已注册" puts the phone into registeredPhone so the
                // UI can prefill it; consumeRegisteredPhone clears it afterwards.
                if (msg.contains("已注册")) {
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "该手机号已注册，请直接登录", registeredPhone = phone)
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = msg)
                }
            }
        }
    }

    private fun startCountdown() {
        // Cancelling first stops a repeat send from running two tickers that would each subtract a
        // second.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // The loop reads live state on each pass, so resetLoginState setting the count to 0
            // also ends it. From 60 it takes 60 ticks of about one second each.
            while (_uiState.value.smsCountdown > 0) {
                delay(1000L)
                _uiState.value = _uiState.value.copy(smsCountdown = _uiState.value.smsCountdown - 1)
            }
            // Runs only once the count reaches 0, which ends the sent phase; a cancelled job never
            // reaches this line.
            _uiState.value = _uiState.value.copy(smsSent = false)
        }
    }

    fun smsLogin(phone: String, code: String) {
        if (!phone.matches(Regex("^1\\d{10}$"))) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入有效的11位手机号")
            return
        }
        if (code.length != 6) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入6位验证码")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val resp = api.smsLogin(mapOf("phone" to phone, "code" to code))
                // A success response with an empty token is treated as a failure and shows
                // resp.message or the default text.
                if (resp.success && resp.token.isNotEmpty()) {
                    // Token and user info are saved before loginSuccess is emitted, so whatever
                    // the UI opens next can read them.
                    tokenManager.saveToken(resp.token)
                    // An empty display name falls back to the phone number.
                    val nick = resp.displayName.ifEmpty { phone }
                    val info = UserInfo(username = phone, role = resp.role ?: -1, displayName = nick)
                    tokenManager.saveUserInfo(info)
                    _uiState.value = _uiState.value.copy(isLoading = false, loginSuccess = true, userInfo = info)
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = resp.message.ifEmpty { "登录失败" })
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "网络错误: ${e.message}")
            }
        }
    }

    fun startWechatSdkLogin(activity: Activity? = null) {
        // Any watchdog left from an earlier attempt is stopped first, so it cannot overwrite state
        // for this attempt.
        miuiTimeoutJob?.cancel()
        Log.d(TAG, "startWechatSdkLogin: isInitialized=${WechatHelper.isInitialized}, wxInstalled=${WechatHelper.isWxInstalled()}, isMiui=${WechatHelper.isMiui()}, activityProvided=${activity != null}")
        // Initialization and install are checked before isWechatLoggingIn is set, so these early
        // returns leave that flag unchanged.
        if (!WechatHelper.isInitialized) {
            _uiState.value = _uiState.value.copy(errorMessage = "微信SDK未初始化，请配置WECHAT_APP_ID")
            return
        }
        if (!WechatHelper.isWxInstalled()) {
            _uiState.value = _uiState.value.copy(errorMessage = "请先安装微信客户端")
            return
        }
        // The flag set here stays true until the auth callback, the watchdog or a failed send
        // clears it.
        _uiState.value = _uiState.value.copy(isWechatLoggingIn = true, errorMessage = null)
        // On MIUI with a caller-supplied Activity, the request goes through the Activity-based
        // send; otherwise the plain send is used.
        val result = if (WechatHelper.isMiui() && activity != null) {
            WechatHelper.sendAuthRequestWithActivity(activity, "login")
        } else {
            WechatHelper.sendAuthRequest("login")
        }
        Log.d(TAG, "startWechatSdkLogin: sendReq result=$result")
        // A false send result ends the attempt at once and shows the permission guide text.
        if (!result) {
            _uiState.value = _uiState.value.copy(isWechatLoggingIn = false, errorMessage = buildMiuiPermissionGuide())
            return
        }
        // MIUI: if the WeChat login is still pending after 8s, show the permission guide.
        if (WechatHelper.isMiui()) {
            // The watchdog acts only if isWechatLoggingIn is still true after 8 seconds.
            // onWechatLoginAuthResult clears that flag, so a callback that arrives in time turns
            // this into a no-op.
            miuiTimeoutJob = viewModelScope.launch {
                delay(8_000L)
                if (_uiState.value.isWechatLoggingIn) {
                    Log.w(TAG, "startWechatSdkLogin: MIUI timeout — WeChat never launched")
                    _uiState.value = _uiState.value.copy(
                        isWechatLoggingIn = false,
                        errorMessage = buildMiuiPermissionGuide()
                    )
                }
            }
        }
    }

    /**
     * Stops the pending watchdog without touching state, so isWechatLoggingIn keeps its current
     * value.
     */
    fun cancelMiuiTimeout() {
        miuiTimeoutJob?.cancel()
    }

    private fun buildMiuiPermissionGuide(): String {
        val steps = listOf(
            "1. 设置→应用管理→WeTalk→权限→「后台弹出界面」→开启",
            "2. 设置→应用管理→WeTalk→省电策略→无限制"
        )
        // Joins the two numbered steps into one multi-line message that ends with a prompt to
        // retry.
        return "微信未能启动，请确认以下权限已开启：\n${steps.joinToString("\n")}\n\n开启后请点击「重试」"
    }

    fun onWechatLoginAuthResult(errCode: Int, code: String) {
        // errCode 0 with a non-blank code is the only success case, and that code is exchanged
        // only for a preview.
        if (errCode == 0 && code.isNotBlank()) {
            viewModelScope.launch {
                _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
                try {
                    // The preview step returns a previewKey, nickname and avatar. No token is
                    // saved here; confirmWechatLogin does that.
                    val resp = api.sdkPreview(mapOf("code" to code))
                    if (resp.success) {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            isWechatLoggingIn = false,
                            isWechatPreview = true,
                            wechatPreviewKey = resp.previewKey,
                            wechatNickname = resp.nickname,
                            wechatAvatarUrl = resp.avatarUrl
                        )
                    } else {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            isWechatLoggingIn = false,
                            errorMessage = resp.message.ifEmpty { "获取微信信息失败" }
                        )
                    }
                } catch (e: Exception) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false, isWechatLoggingIn = false, errorMessage = "网络错误: ${e.message}"
                    )
                }
            }
        } else {
            // errCode -2 clears the error and quietly returns to idle. Any other failing code is
            // shown with its number, for example "(code=-4)".
            _uiState.value = _uiState.value.copy(
                isWechatLoggingIn = false,
                errorMessage = if (errCode == -2) null else "微信授权失败 (code=$errCode)"
            )
        }
    }

    fun confirmWechatLogin() {
        val previewKey = _uiState.value.wechatPreviewKey
        // Without a stored previewKey, either because no preview ran or because
        // cancelWechatPreview cleared it, the call does nothing.
        if (previewKey.isEmpty()) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val resp = api.sdkLogin(mapOf("preview_key" to previewKey))
                // The server's status picks the branch. "login" with a token finishes sign-in,
                // "bind_required" moves on to phone binding, and anything else is an error,
                // including success with an empty token.
                if (resp.success && resp.status == "login" && resp.token.isNotEmpty()) {
                    tokenManager.saveToken(resp.token)
                    val nick = resp.displayName.ifEmpty { "微信用户" }
                    // Both username and nickname come from displayName, with "微信用户" used when it
                    // is empty.
                    val info = UserInfo(username = resp.displayName.ifEmpty { "微信用户" }, role = resp.role ?: -1, displayName = nick)
                    tokenManager.saveUserInfo(info)
                    _uiState.value = _uiState.value.copy(isLoading = false, loginSuccess = true, userInfo = info, isWechatPreview = false)
                } else if (resp.success && resp.status == "bind_required") {
                    // The bind key, nickname and avatar are kept for the bind screen and for
                    // bindWechatLoginPhone.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isWechatPreview = false,
                        isWechatBindRequired = true,
                        wechatBindKey = resp.bindKey,
                        wechatBindNickname = resp.nickname,
                        wechatBindAvatarUrl = resp.avatarUrl
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isWechatPreview = false,
                        errorMessage = resp.message.ifEmpty { "微信登录失败" }
                    )
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isWechatPreview = false,
                    errorMessage = "网络错误: ${e.message}"
                )
            }
        }
    }

    fun cancelWechatPreview() {
        // Only the preview fields are cleared, since isWechatLoggingIn was already cleared when
        // the preview arrived.
        _uiState.value = _uiState.value.copy(
            isWechatPreview = false,
            wechatPreviewKey = "",
            wechatNickname = "",
            wechatAvatarUrl = ""
        )
    }

    fun bindWechatLoginPhone(phone: String, smsCode: String) {
        // This snapshot supplies wechatNickname as a fallback later, even if the state changes
        // during the request.
        val state = _uiState.value
        val bindKey = state.wechatBindKey
        // No bind key means no bind step is pending, so the call returns without setting any
        // error.
        if (bindKey.isEmpty()) return
        if (!phone.matches(Regex("^1\\d{10}$"))) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入有效的11位手机号")
            return
        }
        if (smsCode.length != 6) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入6位验证码")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val resp = api.sdkLoginBind(mapOf(
                    "bind_key" to bindKey,
                    "phone" to phone,
                    "code" to smsCode
                ))
                if (resp.success && resp.token.isNotEmpty()) {
                    tokenManager.saveToken(resp.token)
                    // The nickname falls back in order to the server's displayName, the WeChat
                    // nickname from the preview, then the phone.
                    val nick = resp.displayName.ifEmpty { state.wechatNickname.ifEmpty { phone } }
                    val info = UserInfo(username = phone, role = resp.role ?: -1, displayName = nick)
                    tokenManager.saveUserInfo(info)
                    // Clearing wechatBindKey makes any repeat call return early at the bind-key
                    // check.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        loginSuccess = true,
                        userInfo = info,
                        isWechatBindRequired = false,
                        wechatBindKey = ""
                    )
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = resp.message.ifEmpty { "绑定失败" })
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "网络错误: ${e.message}")
            }
        }
    }

    fun cancelWechatBind() {
        // Also clears isWechatLoggingIn, so the next WeChat attempt starts from idle.
        _uiState.value = _uiState.value.copy(
            isWechatLoggingIn = false,
            isWechatBindRequired = false,
            wechatBindKey = "",
            wechatBindNickname = "",
            wechatBindAvatarUrl = ""
        )
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    fun consumeRegisteredPhone() {
        // An empty string marks that no registered phone is waiting to be prefilled.
        _uiState.value = _uiState.value.copy(registeredPhone = "")
    }

    fun resetLoginState() {
        // Only the countdown is cancelled. A pending watchdog keeps running, but it acts only if
        // isWechatLoggingIn is true, and the fresh state has it false.
        countdownJob?.cancel()
        // Replaces the whole state with defaults in one write, dropping flags, messages, and the
        // preview and bind keys together.
        _uiState.value = LoginUiState()
    }
}
