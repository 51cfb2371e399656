/*
 * The 我的 tab and its settings page against the backend stand-in: a new nickname shows on the
 * profile page, a picked avatar is uploaded and loaded back from the server, the password rules
 * keep a weak password back and a good one is the one that logs in through the login screen after
 * logout (which returns to that screen, without an expiry notice, and ends the old session),
 * WeChat binds after its preview and unbinds, and switching the workspace to a team brings its
 * entries and recordings, and back. The WeChat app is a stand-in: its answer is handed to
 * WechatHelper.onResp as WXEntryActivity would. Dark mode is ThemeTest's.
 */
package com.dallaria.wetalk.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import coil.imageLoader
import com.dallaria.wetalk.TeamFeatureTest
import com.dallaria.wetalk.wechat.WechatHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ProfileTest : TeamFeatureTest() {
    // After logout the profile's loads still under way meet a 401, and the app's session-expiry
    // collector shows a toast: on the main thread, as on a device.
    override val effectContext get() = kotlinx.coroutines.Dispatchers.Main

    private fun openSettings() {
        openProfileEntry("个人设置")
        waitForText("深色模式")
    }

    @Test fun newNicknameShowsOnProfilePage() {
        openSettings()
        compose.onNodeWithText("张伟").performClick()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("王芳")
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(5_000) { server.state.findUser("zhangwei").nickname == "王芳" }
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("王芳")
    }

    @Test fun pickedAvatarIsUploadedAndLoadedFromTheServer() {
        openSettings()
        // The system photo picker is Robolectric's stand-in: answer it with a picture.
        val picture = File(context.cacheDir, "me.png").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        compose.onNodeWithText("张").performClick()
        compose.waitForIdle()
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        compose.waitForIdle()
        compose.waitUntil(10_000) { server.state.avatars[1]?.contentEquals(picture.readBytes()) == true }
        // The circle loads the picture from the URL that the upload answered.
        val url = server.state.findUser("zhangwei").avatar
        // The upload's answer reaches the screen on the main looper, which only idling runs.
        compose.waitUntil(10_000) { compose.waitForIdle(); context.imageLoader.memoryCache!!.keys.any { it.key.endsWith(url) } }
    }

    private fun logInThroughScreen(password: String) {
        waitForText("密码登录")
        compose.onNodeWithText("用户名/手机号").performTextInput("zhangwei")
        compose.onNodeWithText("密码").performTextInput(password)
        compose.onNodeWithText("登录").performClick()
        waitForText("我的")
    }

    @Test fun weakPasswordHeldBackGoodOneLogsInAfterLogout() {
        launch()
        logInThroughScreen("wetalk123")
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("个人设置").performScrollTo().performClick()
        waitForText("深色模式")
        compose.onNodeWithText("密码").performClick()
        // The dialog's two fields: new password, then its confirmation.
        val field = { i: Int -> compose.onAllNodes(hasSetTextAction())[i] }
        field(0).performTextInput("abcdefg1")
        field(1).performTextInput("abcdefg1")
        compose.onNodeWithText("确认修改").assertIsNotEnabled()
        field(0).performTextClearance()
        field(0).performTextInput("Abcdefg1")
        compose.onNodeWithText("两次密码不一致").assertExists()
        field(1).performTextClearance()
        field(1).performTextInput("Abcdefg1")
        compose.onNodeWithText("确认修改").assertIsEnabled().performClick()
        compose.waitUntil(5_000) { server.state.findUser("zhangwei").password == "Abcdefg1" }

        // The profile page reloads on return. A quota granted now shows only once that reload is
        // through, so the logout below doesn't race the reload's requests into a 401.
        server.state.personalQuotaHours[server.state.findUser("zhangwei").id] = 1.0
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("云端额度")
        compose.onNodeWithText("退出登录").performScrollTo().performClick()
        compose.onNodeWithText("退出").performClick()
        waitForText("密码登录")
        assertTrue(server.state.sessions.isEmpty())
        logInThroughScreen("Abcdefg1")
        assertEquals(1, server.state.sessions.size)
        // Nothing expired: the logout went straight to the login screen, without a 401.
        assertFalse(ShadowToast.showedToast("登录已过期，请重新登录"))
    }

    @Test fun wechatBindsAfterPreviewAndUnbinds() {
        openSettings()
        waitForText("未绑定")
        compose.onNodeWithText("绑定微信").performScrollTo().performClick()
        WechatHelper.onResp(SendAuth.Resp().apply { errCode = 0; code = "abc123" })
        waitForText("确认绑定此微信账号？")
        compose.onNodeWithText("确认绑定").performClick()
        waitForText("已绑定")
        assertEquals(1, server.state.wechatUsers["wx_abc123"]!!.user.id)
        compose.onNodeWithText("解绑").performScrollTo().performClick()
        compose.onNode(hasText("解绑") and hasAnyAncestor(isDialog())).performClick()
        waitForText("未绑定")
        assertEquals(null, server.state.wechatUsers["wx_abc123"]!!.user)
    }

    @Test fun workspaceSwitchBringsTheTeamsEntriesAndRecordings() {
        callAs("zhangwei", "wetalk123", "POST", "api/teams", """{"name":"朝阳一队"}""")
        upload("zhangwei", 1, name = "personal.wav")
        upload("zhangwei", 1, "?team_id=1", "team.wav")
        launchSignedIn()
        waitForText("personal.wav")
        assertTrue(noText("team.wav"))

        openFromProfile("朝阳一队（团队长）")
        waitForText("朝阳一队 · 团队长")
        waitForText("团队统计")
        compose.onNodeWithText("录音").performClick()
        waitForText("team.wav")
        assertTrue(noText("personal.wav"))

        openFromProfile("个人空间")
        compose.waitUntil(5_000) { noText("团队统计") }
        compose.onNodeWithText("录音").performClick()
        waitForText("personal.wav")
        assertTrue(noText("team.wav"))
    }
}
