/*
 * The app's start and password login against the backend stand-in: the login screen on a first
 * start, landing in the app, the server's message for a wrong password, staying logged in across
 * starts, and the update check's dialog.
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {

    private fun typeLogin(username: String, password: String) {
        compose.onNodeWithText("用户名/手机号").performTextInput(username)
        compose.onNodeWithText("密码").performTextInput(password)
        compose.onNodeWithText("登录").performClick()
    }

    @Test fun startsOnLoginScreen() {
        launch()
        waitForText("密码登录")
        compose.onNodeWithText("短信登录").assertIsDisplayed()
        compose.onNodeWithText("登录").assertIsDisplayed()
    }

    @Test fun passwordLoginLandsInAppAndStaysLoggedIn() {
        launch()
        waitForText("密码登录")
        typeLogin("zhangwei", "wetalk123")
        waitForText("我的")
        assertEquals(1, server.state.sessions.size)
        // A new start with the same data skips the login screen.
        launch()
        waitForText("我的")
        assertTrue(compose.onAllNodesWithTextCount("密码登录") == 0)
    }

    @Test fun wrongPasswordShowsServerMessage() {
        launch()
        waitForText("密码登录")
        typeLogin("zhangwei", "nope")
        waitForText("用户名或密码错误")
        assertTrue(server.state.sessions.isEmpty())
    }

    @Test fun emptyFieldsAskForInputWithoutRequest() {
        launch()
        waitForText("密码登录")
        compose.onNodeWithText("登录").performClick()
        waitForText("请输入用户名和密码")
    }

    @Test fun newerVersionShowsUpdateDialogAndDismissHidesIt() {
        server.state.appVersion.versionCode = 6
        server.state.appVersion.versionName = "1.2.0"
        launch()
        waitForText("发现新版本 1.2.0")
        compose.onNodeWithText("稍后再说").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("发现新版本 1.2.0") == 0 }
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
}
