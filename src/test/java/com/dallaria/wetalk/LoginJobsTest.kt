/*
 * The login screen's other jobs against the backend stand-in: SMS-code login, registration (a new
 * phone logs in, a taken phone offers to log in with it), WeChat login for a new WeChat user ending
 * in phone binding, and the phone check that runs before any SMS request. SMS codes are read from
 * the stand-in's SMS gateway; the WeChat app (not on this machine) is played by handing a
 * SendAuth.Resp to WechatHelper.onResp as WXEntryActivity does.
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dallaria.wetalk.wechat.WechatHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginJobsTest : AppTest() {

    /** A field or button of the open dialog (the login form under it has the same labels). */
    private fun inDialog(text: String): SemanticsNodeInteraction =
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /** Clicks a send-code button, waits for the stand-in's SMS and types the code into 验证码. */
    private fun sendAndTypeCode(phone: String, field: (String) -> SemanticsNodeInteraction) {
        field("获取验证码").performClick()
        compose.waitUntil(10_000) { server.state.lastSmsCode(phone) != null }
        field("验证码").performTextInput(server.state.lastSmsCode(phone)!!)
    }

    private fun openSmsTab() {
        launch()
        waitForText("密码登录")
        compose.onNodeWithText("短信登录").performClick()
    }

    @Test fun smsLoginLandsInApp() {
        openSmsTab()
        compose.onNodeWithText("手机号").performTextInput("13900139000")
        sendAndTypeCode("13900139000") { compose.onNodeWithText(it) }
        compose.onNodeWithText("登录").performClick()
        waitForText("我的")
        assertEquals("lina", server.state.sessions.values.single().username)
    }

    @Test fun registeringNewPhoneLogsIn() {
        launch()
        waitForText("密码登录")
        compose.onNodeWithText("没有账号？立即注册").performClick()
        inDialog("手机号").performTextInput("13700137000")
        sendAndTypeCode("13700137000", ::inDialog)
        inDialog("设置密码").performTextInput("secret77")
        inDialog("昵称").performTextInput("小王")
        inDialog("注册并登录").performClick()
        waitForText("我的")
        assertEquals("小王", server.state.sessions.values.single().nickname)
    }

    @Test fun registeringTakenPhoneOffersLoginWithIt() {
        launch()
        waitForText("密码登录")
        compose.onNodeWithText("没有账号？立即注册").performClick()
        inDialog("手机号").performTextInput("13800138000")
        inDialog("验证码").performTextInput("123456")
        inDialog("设置密码").performTextInput("secret77")
        inDialog("注册并登录").performClick()
        waitForText("该手机号已注册，请直接登录")
        inDialog("去登录").performScrollTo().performClick()
        // The dialog is gone and the SMS tab holds the phone.
        compose.onNodeWithText("注册并登录").assertDoesNotExist()
        compose.onNodeWithText("13800138000").assertIsDisplayed()
        compose.onNodeWithText("获取验证码").assertIsDisplayed()
        assertEquals(2, server.state.users.size)
    }

    @Test fun wechatAuthForNewWechatUserEndsInBindingAndLogsIn() {
        launch()
        waitForText("密码登录")
        // Without the WeChat app the button stops at the SDK's installed check.
        compose.onNodeWithText("微信登录").performClick()
        waitForText("请先安装微信客户端")
        WechatHelper.onResp(SendAuth.Resp().apply { errCode = 0; code = "auth-1"; state = "wetalk_login_1" })
        waitForText("确认登录")
        compose.onNodeWithText("微信用户1").assertIsDisplayed()
        compose.onNodeWithText("确认登录").performClick()
        waitForText("绑定并登录")
        inDialog("手机号").performTextInput("13600136000")
        sendAndTypeCode("13600136000", ::inDialog)
        inDialog("绑定并登录").performClick()
        waitForText("我的")
        assertEquals("13600136000", server.state.wechatUsers["wx_auth-1"]!!.user.phone)
    }

    @Test fun invalidPhoneIsRefusedWithoutRequest() {
        openSmsTab()
        compose.onNodeWithText("手机号").performTextInput("1380013800")
        // With the stand-in stopped, a request would end in a network message instead.
        server.stop()
        compose.onNodeWithText("获取验证码").performClick()
        waitForText("请输入有效的11位手机号")
        assertTrue(server.state.smsCodes.isEmpty())
    }
}
