/*
 * The settings page's dark mode switch against the backend stand-in: the choice is saved and the
 * app starts in it again after a restart.
 */
package com.dallaria.wetalk.profile

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.dallaria.wetalk.AppTest
import com.dallaria.wetalk.ui.theme.ThemeMode
import com.dallaria.wetalk.util.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test

class ThemeTest : AppTest() {

    // The saved theme outlives the test in this JVM, as the session would.
    @After fun lightTheme() = runBlocking { TokenManager(context).saveThemeMode(ThemeMode.LIGHT) }

    @Test fun darkModeKeptAcrossRestart() {
        openProfileEntry("个人设置")
        waitForText("深色模式")
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.waitUntil(5_000) { TokenManager(context).loadThemeModeSync() == ThemeMode.DARK }
        // A restart: the running activity ends before the app starts again.
        ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).forEach { it.finish() }
        compose.waitForIdle()
        openProfileEntry("个人设置", signIn = false)
        waitForText("深色模式")
        compose.onNode(isToggleable()).assertIsOn()
    }
}
