/*
 * Receives WeChat SDK callbacks, forwards them to WechatHelper, and closes. Each delivered intent
 * goes to a new API object's handleIntent, which calls back onReq or onResp on this activity.
 */
package com.dallaria.wetalk.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dallaria.wetalk.wechat.WechatHelper

open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent?.extras
        Log.i("WXEntryActivity", "onCreate: intent=$intent, extras=$extras")
        // 创建API并处理Intent
        val api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID)
        // Only the first eight characters of the app ID are logged, and apiRegistered actually
        // reports whether WeChat is installed.
        Log.i("WXEntryActivity", "handleIntent: appId=${WECHAT_APP_ID.take(8)}..., apiRegistered=${api.isWXAppInstalled}")
        // An intent the SDK does not recognise calls neither callback, so nothing else finishes.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.i("WXEntryActivity", "onNewIntent: intent=$intent")
        // The new intent is passed in directly because getIntent() would still return the original
        // one.
        if (!WXAPIFactory.createWXAPI(this, WECHAT_APP_ID).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
        Log.i("WXEntryActivity", "onReq: type=${req.type}")
        WechatHelper.onReq(req)
        // Finishing right after forwarding keeps this activity from staying on screen.
        finish()
    }

    override fun onResp(resp: BaseResp) {
        Log.i("WXEntryActivity", "onResp: type=${resp.type}, errCode=${resp.errCode}, errStr=${resp.errStr}")
        WechatHelper.onResp(resp)
        finish()
    }

    companion object {
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
