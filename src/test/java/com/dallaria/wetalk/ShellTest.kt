/*
 * The app shell after login: the bottom bar's tabs reach their pages (录音 its list, also after
 * 设备), and a session the server no longer knows (401) returns to the login screen with a toast.
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ShellTest : AppTest() {
    override val effectContext get() = kotlinx.coroutines.Dispatchers.Main

    @Test fun tabsNavigate() {
        launchSignedIn()
        waitForText("我的")
        // No virtual device yet, so the 设备 tab opens the devices page.
        compose.onNodeWithText("设备").performClick()
        waitForText("暂无设备")
        compose.onNodeWithText("我的").performClick()
        waitForText("退出登录")
        // The recordings list, not the devices page stacked on it.
        compose.onNodeWithText("录音").performClick()
        waitForText("暂无录音")
    }

    @Test fun expiredSessionReturnsToLoginWithToast() {
        launchSignedIn()
        waitForText("我的")
        server.state.sessions.clear()
        compose.onNodeWithText("我的").performClick()
        waitForText("密码登录")
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast())
    }
}
