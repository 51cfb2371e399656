/*
 * Wraps the WeChat Open SDK for login and payment. init creates and registers one
 * application-scoped API, and the send methods build SendAuth or PayReq requests through either
 * that shared instance or a fresh one bound to an Activity. onResp turns SDK callbacks into
 * WechatAuthResult and WechatPayResult values, published on two replaying shared flows. A
 * collector that subscribes after the callback still gets the latest value, and resetReplayCache
 * clears both flows so later collectors see only new results. init must run first, or
 * sendAuthRequest, sendPayRequest and isWxInstalled return false.
 */
package com.dallaria.wetalk.wechat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dallaria.wetalk.data.model.AppPayParams
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object WechatHelper {

    private const val TAG = "WechatHelper"

    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * Stays null until init succeeds, and stays null for good when the app ID is blank;
     * isInitialized reports exactly this.
     */
    private var _api: IWXAPI? = null
    private val api: IWXAPI? get() = _api

    /**
     * replay = 1 keeps the last result for collectors that start listening after the callback has
     * fired.
     */
    private val _authResult = MutableSharedFlow<WechatAuthResult>(replay = 1)
    val authResult: SharedFlow<WechatAuthResult> = _authResult

    private val _payResult = MutableSharedFlow<WechatPayResult>(replay = 1)
    val payResult: SharedFlow<WechatPayResult> = _payResult

    val isInitialized: Boolean get() = _api != null

    fun resetReplayCache() {
        _authResult.resetReplayCache()
        _payResult.resetReplayCache()
    }

    /**
     * The application context is used so the long-lived singleton holds no Activity.
     */
    fun init(context: Context) {
        val appId = WECHAT_APP_ID
        Log.i(TAG, "init: appId=${if (appId.isNotBlank()) appId.take(8) + "..." else "(empty)"}, " +
                "manufacturer=${Build.MANUFACTURER}, brand=${Build.BRAND}, model=${Build.MODEL}, " +
                "sdk=${Build.VERSION.SDK_INT}, isMiui=${isMiui()}")
        // Returning here leaves _api null, so every app-context send returns false.
        if (appId.isBlank()) {
            Log.w(TAG, "init: WECHAT_APP_ID is blank, WeChat SDK will NOT work!")
            return
        }
        _api = WXAPIFactory.createWXAPI(context.applicationContext, appId, true).also {
            it.registerApp(appId)
        }
        // debug: check WeChat SDK support info
        Log.i(TAG, "init: registered, wxAppSupportAPI=${_api?.wxAppSupportAPI}, wxInstalled=${_api?.isWXAppInstalled}")
    }

    /**
     * Returns false before init as well as when WeChat is not installed.
     */
    fun isWxInstalled(): Boolean {
        return _api?.isWXAppInstalled ?: false
    }

    /**
     * Check if the device manufacturer or brand is Xiaomi / Redmi.
     */
    fun isMiui(): Boolean {
        val manufacturer = Build.MANUFACTURER.lowercase()
        val brand = Build.BRAND.lowercase()
        // Substring checks on lowercased values, so "Xiaomi", "XIAOMI" and "Redmi" all match.
        return manufacturer.contains("xiaomi") || brand.contains("xiaomi") ||
                manufacturer.contains("redmi") || brand.contains("redmi")
    }

    /**
     * Open the app's system settings page, falling back to the general settings page.
     */
    fun openAppSettings(context: Context) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (_: Exception) {
            // If the general settings page cannot start either, the failure is swallowed and
            // nothing opens.
            try {
                val intent = Intent(Settings.ACTION_SETTINGS)
                context.startActivity(intent)
            } catch (_: Exception) { }
        }
    }

    fun sendAuthRequest(purpose: String = "bind"): Boolean {
        val iwxapi = api ?: return false
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            // The purpose and a millisecond time go into the state, e.g. "wetalk_login_<millis>";
            // WeChat echoes it back in WechatAuthResult.state, so the receiver can tell which flow
            // the reply belongs to.
            state = "wetalk_${purpose}_${System.currentTimeMillis()}"
        }
        // True only means WeChat accepted the request; the login outcome arrives later through
        // onResp and authResult.
        val result = iwxapi.sendReq(req)
        Log.d(TAG, "sendAuthRequest($purpose) via app context: result=$result")
        return result
    }

    /**
     * Send the auth request through an API instance created on the Activity context.
     * Returns false immediately if WECHAT_APP_ID is not configured.
     */
    fun sendAuthRequestWithActivity(activity: Activity, purpose: String = "bind"): Boolean {
        val appId = WECHAT_APP_ID
        if (appId.isBlank()) {
            Log.w(TAG, "sendAuthRequestWithActivity: WECHAT_APP_ID is blank")
            return false
        }
        // A new instance is built on every call and never stored in _api, so this path works even
        // when init was skipped and leaves init's state untouched.
        val iwxapi = WXAPIFactory.createWXAPI(activity, appId, true)
        // Also register the app in case it wasn't registered yet on this context
        iwxapi.registerApp(appId)
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wetalk_${purpose}_${System.currentTimeMillis()}"
        }
        val result = iwxapi.sendReq(req)
        Log.d(TAG, "sendAuthRequestWithActivity($purpose) via activity: result=$result, isMiui=${isMiui()}")
        return result
    }

    fun sendPayRequest(params: AppPayParams): Boolean {
        // Returns false before init; the payment outcome comes later through payResult.
        val iwxapi = api ?: return false
        val result = sendPayReq(iwxapi, params)
        Log.d(TAG, "sendPayRequest via app context: result=$result, prepayId=${params.prepayid}")
        return result
    }

    /**
     * Send the pay request through an API instance created on the Activity context.
     * Returns false immediately if WECHAT_APP_ID is not configured.
     */
    fun sendPayRequestWithActivity(activity: Activity, params: AppPayParams): Boolean {
        val appId = WECHAT_APP_ID
        if (appId.isBlank()) {
            Log.w(TAG, "sendPayRequestWithActivity: WECHAT_APP_ID is blank")
            return false
        }
        val iwxapi = WXAPIFactory.createWXAPI(activity, appId, true)
        // Also register the app in case it wasn't registered yet on this context
        iwxapi.registerApp(appId)
        val result = sendPayReq(iwxapi, params)
        Log.d(TAG, "sendPayRequestWithActivity via activity: result=$result, isMiui=${isMiui()}, prepayId=${params.prepayid}")
        return result
    }

    /**
     * The sign covers these exact values, so every field is copied unchanged from AppPayParams.
     */
    private fun sendPayReq(iwxapi: IWXAPI, params: AppPayParams): Boolean {
        val req = PayReq().apply {
            appId = params.appid
            partnerId = params.partnerid
            prepayId = params.prepayid
            nonceStr = params.noncestr
            timeStamp = params.timestamp
            packageValue = params.packageValue
            sign = params.sign
            signType = params.signType
        }
        return iwxapi.sendReq(req)
    }

    internal fun onReq(req: BaseReq) {}

    /**
     * Requests of any other type fall through and emit nothing.
     */
    internal fun onResp(resp: BaseResp) {
        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
            // The COMMAND_SENDAUTH branch is what makes this cast hold.
            val authResp = resp as SendAuth.Resp
            // Null code or state becomes "", so collectors must check errCode before using code.
            _authResult.tryEmit(
                WechatAuthResult(
                    errCode = authResp.errCode,
                    code = authResp.code ?: "",
                    state = authResp.state ?: ""
                )
            )
            }
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                // tryEmit never suspends, so it can run from the SDK callback, which is not a
                // coroutine; its Boolean result is not checked.
                _payResult.tryEmit(
                    WechatPayResult(
                        errCode = resp.errCode,
                        errStr = resp.errStr ?: ""
                    )
                )
            }
        }
    }
}
