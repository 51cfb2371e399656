/*
 * Sets up the app's Compose UI each time the activity is created. It reads the session state and
 * the saved theme synchronously before composition. It then hosts WeTalkApp inside a theme whose
 * mode lives in remembered state. When the app reports a theme change, that state updates at once,
 * so the theme recomposes, and the new mode is saved in a coroutine tied to the composition.
 */
package com.dallaria.wetalk

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.dallaria.wetalk.data.repository.DeviceRepository
import com.dallaria.wetalk.data.workspace.WorkspaceManager
import com.dallaria.wetalk.ui.theme.WeTalkTheme
import com.dallaria.wetalk.util.TokenManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var deviceRepository: DeviceRepository
    @Inject lateinit var tokenManager: TokenManager
    @Inject lateinit var workspaceManager: WorkspaceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 是否存在有效会话，决定是否自动登录
        val autoLogin = tokenManager.hasValidSession()
        // 同步读取保存的主题偏好
        val savedThemeMode = tokenManager.loadThemeModeSync()
        setContent {
            // 主题模式状态，初始为保存的值
            val themeMode = remember { mutableStateOf(savedThemeMode) }
            val scope = rememberCoroutineScope()

            WeTalkTheme(mode = themeMode.value) {
                // autoLogin is computed once in onCreate, so WeTalkApp gets a fixed starting login
                // flag rather than one that tracks later session changes.
                WeTalkApp(
                    initialLoggedIn = autoLogin,
                    tokenManager = tokenManager,
                    deviceRepository = deviceRepository,
                    workspaceManager = workspaceManager,
                    onThemeChange = { newMode ->
                        themeMode.value = newMode
                        // 持久化主题偏好
                        scope.launch {
                            tokenManager.saveThemeMode(newMode)
                        }
                    }
                )
            }
        }
    }
}
