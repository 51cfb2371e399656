/*
 * Sets up the app's Compose UI each time the activity is created. It reads the session state and
 * the saved theme synchronously before composition. It then hosts WeTalkApp inside a theme whose
 * mode lives in remembered state. When the app reports a theme change, that state updates at once,
 * so the theme recomposes, and the new mode is saved in a coroutine tied to the composition.
 *
 * Builds the app's root Compose UI: a login gate, then a Scaffold whose top bar follows the shared
 * recording service state, whose bottom bar holds the tab items plus a floating center button, and
 * whose body is the NavHost of feature graphs. WeTalkApp creates one NavHostController and one
 * coroutine scope and passes them to the helpers below, so every tab tap, device lookup and reset
 * goes through the same back stack. The isLoggedIn state switches between LoginScreen and the main
 * UI; login, logout and session expiry all flip it. Permission flags are derived from the current
 * workspace and handed to the graph builders.
 *
 * After login, chooses where to go from the team's device list: the record screen of the first
 * virtual device, or else the device list if the listing succeeded.
 */
package com.dallaria.wetalk

import com.dallaria.wetalk.util.Constants
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.dallaria.wetalk.data.repository.DeviceRepository
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.data.workspace.WorkspaceManager
import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.navigation.bottomNavItems
import com.dallaria.wetalk.ui.login.LoginScreen
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.LightTopBarDivider
import com.dallaria.wetalk.ui.theme.LightTopBarGradientBottom
import com.dallaria.wetalk.ui.theme.LightTopBarGradientTop
import com.dallaria.wetalk.ui.theme.LocalThemeMode
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.ThemeMode
import com.dallaria.wetalk.ui.theme.WeTalkTheme
import com.dallaria.wetalk.ui.update.AppUpdateDialog
import com.dallaria.wetalk.ui.update.AppUpdateViewModel
import com.dallaria.wetalk.ui.virtualdevice.RecordState
import com.dallaria.wetalk.ui.virtualdevice.VirtualRecordService
import com.dallaria.wetalk.ui.virtualdevice.VirtualRecordState
import com.dallaria.wetalk.util.TokenManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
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

/**
 * Root composable. Every dependency is nullable with a default, so it can be composed without a
 * token manager, repository or workspace manager; each feature below then skips its work or falls
 * back as shown at the call sites.
 */
@Composable
fun WeTalkApp(
    initialLoggedIn: Boolean = false,
    tokenManager: TokenManager? = null,
    deviceRepository: DeviceRepository? = null,
    workspaceManager: WorkspaceManager? = null,
    onThemeChange: (ThemeMode) -> Unit = {}
) {
    // Created once and shared by the NavHost, the tab handlers, the session-expiry collector and
    // openVirtualDeviceRecord, so all of them act on the same back stack.
    val navController = rememberNavController()
    // Scope tied to this composition; the device lookup launched by openVirtualDeviceRecord runs
    // in it and is cancelled if WeTalkApp leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Seeded from initialLoggedIn only on first composition; after that only login success, logout
    // and session expiry change it.
    val isLoggedInState = remember { mutableStateOf(initialLoggedIn) }
    var isLoggedIn by isLoggedInState

    // ── App 版本检查 ──────────────────────────────────────
    val updateViewModel: AppUpdateViewModel = hiltViewModel()
    // A non-null value means an update is pending and the dialog below is shown; dismiss() is the
    // dialog's only way out besides installing.
    val pendingUpdate by updateViewModel.updateInfo.collectAsState()

    // Keyed on Unit, so the update check runs once per entry into the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        updateViewModel.checkForUpdate()
    }

    // 有更新时弹窗：安装时用浏览器打开下载链接，关闭时 dismiss
    pendingUpdate?.let { info ->
        AppUpdateDialog(
            info = info,
            onDismiss = { updateViewModel.dismiss() },
            onDownload = {
                // downloadUrl 为相对路径时，拼接服务地址的根（去掉 /wetalk 及之后的部分）
                val baseOrigin = Constants.serverUrl("https://api.example/wetalk").let { url ->
                    val idx = url.indexOf("/wetalk")
                    // Keeps the literal's text before the first "/wetalk"; when that segment is
                    // absent, only trailing slashes are stripped. A relative downloadUrl such as
                    // "/files/app.apk" is then appended straight after the origin.
                    if (idx >= 0) url.substring(0, idx) else url.trimEnd('/')
                }
                val fullUrl = if (info.downloadUrl.startsWith("http")) {
                    // Anything starting with "http" (which covers https) is used unchanged; every
                    // other value is treated as a path on the origin.
                    info.downloadUrl
                } else {
                    "$baseOrigin${info.downloadUrl}"
                }
                try {
                    // NEW_TASK lets the view intent start from any Context; if no app can handle
                    // the URI, the exception is caught and only the toast below is shown.
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: Exception) {
                    // Failure to open the link leaves pendingUpdate untouched, so the dialog stays
                    // up and the user can retry.
                    Toast.makeText(context, "无法打开下载链接，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    // 会话过期：清除登录状态并回到登录页
    LaunchedEffect(tokenManager) {
        // With no tokenManager this effect does nothing. Otherwise it collects for as long as the
        // composition lives, and each emission repeats the whole reset.
        tokenManager?.sessionExpired?.collect {
            // Tokens are cleared before the UI changes, so nothing shown after the reset still
            // holds the old session.
            tokenManager.clearToken()
            Toast.makeText(context, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show()
            // Navigation happens before isLoggedIn becomes false, while the NavHost is still
            // composed; the back stack therefore already points at Recordings when the user logs
            // in again.
            navController.navigate(Screen.Recordings.route) {
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
            // Flipping this swaps the whole Scaffold for LoginScreen on the next recomposition.
            isLoggedIn = false
        }
    }

    // 观察工作空间状态（用于权限判断）
    val workspaceState = workspaceManager?.workspace?.collectAsState()
    // Without a workspace manager, or before it emits, the app behaves as if in the personal
    // workspace.
    val currentWorkspace = workspaceState?.value ?: Workspace.Personal

    // 权限控制：
    // 消息、套餐购买、订单：个人空间，或团队空间的创建者(owner)/领导(leader)
    // 团队管理、日报、团队统计、发送消息：仅团队空间的创建者/领导
    val isPersonalSpace = currentWorkspace is Workspace.Personal
    // Null in the personal workspace, so the leader/owner check below is false there.
    val teamRole = (currentWorkspace as? Workspace.Team)?.role
    // Only the exact strings "owner" and "leader" count; any other role, including a differently
    // cased one, gets no team privileges.
    val isTeamLeaderOrOwner = teamRole == "owner" || teamRole == "leader"
    // Worked cases: Personal gives canMessages, canBuyPackages and canOrders true and the
    // team-only flags false; Team with role "member" gives every flag false; Team with role
    // "leader" gives every flag true.
    val canMessages = isPersonalSpace || isTeamLeaderOrOwner
    val canBuyPackages = isPersonalSpace || isTeamLeaderOrOwner
    val canOrders = isPersonalSpace || isTeamLeaderOrOwner
    val isTeamManager = isTeamLeaderOrOwner
    val canDailyReports = isTeamLeaderOrOwner
    val canTeamStats = isTeamLeaderOrOwner
    val canSendMessage = isTeamLeaderOrOwner

    // The same list drives both the rendered tabs and the selection check, so adding a Screen
    // there is enough to show a new tab.
    val navItems = bottomNavItems
    // Only on these routes are the bottom bar and the double-back-to-exit handler active; detail
    // pages get neither.
    val mainRoutes = setOf(
        Screen.Recordings.route,
        Screen.VirtualDevice.route,
        Screen.Devices.route,
        Screen.Profile.route
    )

    // The login screen replaces the whole main UI, so no Scaffold, NavHost or workspace sync
    // effect exists while logged out.
    if (!isLoggedIn) {
        LoginScreen(
            onLoginSuccess = { isLoggedIn = true }
        )
    } else {
        // Read as state so the bottom bar, tab selection and back handler all recompose on every
        // navigation.
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = navBackStackEntry?.destination?.route
        // A null route, before the NavHost has a destination, is not in the set, so the bottom bar
        // stays hidden until the first destination is set.
        val isMainRoute = currentRoute in mainRoutes
        // 上一次按返回的时间（毫秒），用于双击退出
        var lastBackPressTime by remember { mutableLongStateOf(0L) }
        // True only when the current entry has nothing under it, i.e. the user is at the root of
        // the stack.
        val isAtStartDest = navController.previousBackStackEntry == null

        // 在主页面根部拦截返回：两秒内再按一次退出应用
        BackHandler(enabled = isMainRoute && isAtStartDest) {
            // Example: presses at 10000 ms and 11500 ms are 1500 ms apart, below 2000, so the
            // activity finishes; a second press at 12500 ms would instead show the toast again and
            // restart the window.
            val now = System.currentTimeMillis()
            if (now - lastBackPressTime < 2000L) {
                (context as? ComponentActivity)?.finish()
            } else {
                // Any press outside the window becomes the new reference point, so only two
                // presses within two seconds of each other exit.
                lastBackPressTime = now
                // finish() above runs only when the context is a ComponentActivity; otherwise the
                // second press does nothing.
                Toast
                    .makeText(context, "再次返回退出 WeTalk", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // The top bar slot is empty unless a recording or upload is in progress; the bottom bar
        // slot is empty off the main routes.
        Scaffold(
            topBar = {
                // ── 录音状态监听 ──────────────────────────────────────────
                val recordState by VirtualRecordService.state.collectAsState()
                if (recordState.state == RecordState.RECORDING || recordState.state == RecordState.UPLOADING) {
                    // Collected inside the topBar slot, so only this slot recomposes as elapsed
                    // seconds tick.
                    RecordingStatusBar(
                        state = recordState,
                        onClick = {
                            // 录音中：点击导航到虚拟设备录音页
                            if (recordState.deviceNo.isNotBlank()) {
                                // Skipped when deviceNo is blank, because the record route is
                                // built from it.
                                navController.navigate(
                                    Screen.VirtualDeviceRecord.createRoute(recordState.deviceNo)
                                ) {
                                    // Returning to the record page reuses its top instance and
                                    // restores saved state instead of stacking a new copy.
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            }
                        }
                    )
                }
            },
            bottomBar = {
                if (isMainRoute) {
                    // Dark mode uses a flat background with a 2dp blue line on top; light mode
                    // uses a vertical gradient with a 1dp divider.
                    val isDarkTheme = LocalThemeMode.current == ThemeMode.DARK
                    // 整体容器：导航栏 + 上浮的中央圆钮
                    Box(modifier = Modifier.fillMaxWidth()) {
                        // 底部导航栏区域
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    if (isDarkTheme) Modifier.background(ThemeColor.topBarBackground)
                                    else Modifier.background(
                                        Brush.verticalGradient(
                                            listOf(
                                                LightTopBarGradientTop,
                                                LightTopBarGradientBottom
                                            )
                                        )
                                    )
                                )
                        ) {
                            // 顶部分割线
                            if (isDarkTheme) {
                                // Full width, so the line spans under the floating button too.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(2.dp)
                                        .background(BluePrimary)
                                )
                            } else {
                                // 白天模式：分割线延伸到两侧
                                HorizontalDivider(
                                    modifier = Modifier.fillMaxWidth(),
                                    thickness = 1.dp,
                                    color = LightTopBarDivider
                                )
                            }

                            // Transparent container with no tonal elevation, so the gradient or
                            // flat background of the enclosing Column shows through.
                            NavigationBar(
                                modifier = Modifier.height(64.dp),
                                containerColor = Color.Transparent,
                                contentColor = BluePrimary,
                                tonalElevation = 0.dp
                            ) {
                                // 使用统一的导航项列表
                                navItems.forEach { item ->
                                    val selected = isNavItemSelected(currentRoute, item)
                                    // Every bottom tab has an icon; selection shows in its colours.
                                    NavigationBarItem(
                                        icon = {
                                            Icon(
                                                imageVector = item.icon!!,
                                                contentDescription = item.title
                                            )
                                        },
                                        label = { Text(item.title) },
                                        selected = selected,
                                        onClick = {
                                            when (item) {
                                                // This tab never navigates to its own route
                                                // directly; like the center button, it first looks
                                                // for a virtual device and opens either its record
                                                // page or the devices page.
                                                Screen.VirtualDevice -> {
                                                    // Runs asynchronously, so the highlighted tab
                                                    // changes only once the lookup finishes and
                                                    // navigation happens.
                                                    openVirtualDeviceRecord(deviceRepository, navController, coroutineScope, workspaceManager)
                                                }
                                                else ->
                                                    navController.navigate(item.route) {
                                                        // Standard tab switching: everything above the start
                                                        // destination is popped with its state saved, so
                                                        // each tab keeps its own history.
                                                        popUpTo(navController.graph.startDestinationId) { saveState = true }
                                                        // Tapping the already shown tab does not push a
                                                        // duplicate.
                                                        launchSingleTop = true
                                                        // Brings back the state saved when this tab was last
                                                        // left by saveState above. Recordings, the start
                                                        // destination, holds the pages pushed above it (the
                                                        // devices page), so it shows its own list instead.
                                                        restoreState = item != Screen.Recordings
                                                    }
                                            }
                                        },
                                        colors = NavigationBarItemDefaults.colors(
                                            selectedIconColor = BluePrimary,
                                            selectedTextColor = BluePrimary,
                                            unselectedIconColor = ThemeColor.tabUnselected,
                                            unselectedTextColor = ThemeColor.tabUnselected,
                                            indicatorColor = ThemeColor.iconTintBlue
                                        )
                                    )
                                }
                            }
                        }

                        // 中央悬浮 Logo 按钮（蓝色）
                        // 点击打开当前工作空间的虚拟设备录音页
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .offset(y = (-20).dp)
                                .size(58.dp)
                                .clip(CircleShape)
                                .background(
                                    Brush.verticalGradient(
                                        listOf(BluePrimary, BluePrimary.copy(alpha = 0.82f))
                                    )
                                )
                                .clickable {
                                    // Same handler as the VirtualDevice tab, so both entry points
                                    // behave identically.
                                    openVirtualDeviceRecord(
                                        deviceRepository = deviceRepository,
                                        navController = navController,
                                        coroutineScope = coroutineScope,
                                        workspaceManager = workspaceManager
                                    )
                                }
                                .border(3.dp, ThemeColor.cardBackground, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // Cropped and clipped to the 58dp circle; the 3dp border is drawn on
                            // the enclosing Box.
                            Image(
                                painter = painterResource(id = R.drawable.ic_launcher_logo),
                                contentDescription = "设备",
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
            }
        ) { innerPadding ->
            // ── 登录后同步工作空间 ─────────────────────────────
            LaunchedEffect(isLoggedIn) {
                // Keyed on isLoggedIn and placed inside the logged-in branch, so it runs each time
                // the main UI is composed after login. Without a repository, no sync happens.
                if (isLoggedIn && deviceRepository != null) {
                    // 同步工作空间：当前团队已不存在时回到首页
                    val teamRemoved = workspaceManager?.syncWorkspace { id ->
                        deviceRepository.listTeams().getOrNull()?.none { it.teamId.toLong() == id } ?: false
                    } ?: false
                    // The lambda reports true only when the team list loads and none of the teams
                    // has the given id; a failed load counts as not removed. A missing workspace
                    // manager also yields false, so no reset.
                    if (teamRemoved) {
                        // Same reset as on session expiry and logout, but the user stays logged
                        // in.
                        navController.navigate(Screen.Recordings.route) {
                            popUpTo(0) { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                }
            }
            // Recordings is the start destination, which every reset above and the fallback in
            // openVirtualDeviceRecord rely on.
            MainNavGraph(
                navController = navController,
                startDestination = Screen.Recordings.route,
                isTeamManager = isTeamManager,
                canTeamStats = canTeamStats,
                canSendMessage = canSendMessage,
                canMessages = canMessages,
                canDailyReports = canDailyReports,
                canOrders = canOrders,
                canBuyPackages = canBuyPackages,
                tokenManager = tokenManager,
                isLoggedIn = isLoggedInState,
                context = context,
                onThemeChange = onThemeChange,
                modifier = Modifier.padding(innerPadding)
            )
        }
    }
}

/**
 * 录音或上传中的顶部状态条。
 */
@Composable
private fun RecordingStatusBar(
    state: VirtualRecordState,
    onClick: () -> Unit
) {
    // Picks the main label. The right-hand text below is chosen by the separate uploading flag,
    // not by state.state.
    val isRecording = state.state == RecordState.RECORDING
    // While uploading, the slice number is shown instead of the timer.
    val elapsed = if (state.uploading) {
        "上传切片 ${state.uploadingSlice}"
    } else {
        // Example: 3725 seconds becomes "01:02:05".
        formatDuration(state.elapsedSec)
    }

    // statusBarsPadding comes after the background, so the red gradient fills the status bar area
    // while the text sits below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.horizontalGradient(
                    listOf(Color(0xFFDC2626), Color(0xFF991B1B))
                )
            )
            .statusBarsPadding()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 闪烁的录音指示点
        BlinkingRecDot()
        // Spacing before the status label.
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = if (isRecording) "正在录音" else "正在上传录音",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium
        )
        // Spacing before the device number.
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "设备 ${state.deviceNo}",
            color = Color.White.copy(alpha = 0.85f),
            style = MaterialTheme.typography.bodySmall
        )
        // Weighted spacer pushes the time text and icon to the right edge.
        Spacer(modifier = Modifier.weight(1f))
        // Monospace keeps the width steady while digits change each second.
        Text(
            text = elapsed,
            color = Color.White.copy(alpha = 0.9f),
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall
        )
        // Spacing between the time text and the mic icon.
        Spacer(modifier = Modifier.width(4.dp))
        Icon(
            imageVector = Icons.Default.Mic,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }
}

/**
 * Pulsing indicator dot used only by RecordingStatusBar.
 */
@Composable
private fun BlinkingRecDot() {
    // The transition runs for as long as the dot is composed, i.e. only while the status bar is
    // shown.
    val transition = rememberInfiniteTransition(label = "rec_dot")
    // Reverse repeat fades from 1 to 0.3 over 800 ms and back over another 800 ms, a 1.6 s pulse.
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0.3f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "rec_dot_alpha"
    )
    // Clipped to a circle before the background, so the background fills only the round dot.
    Box(
        modifier = Modifier
            .size(10.dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = alpha))
    )
}

/**
 * Converts whole seconds to HH:MM:SS, each field zero-padded to two digits.
 */
private fun formatDuration(sec: Int): String {
    // Hours are not capped, so 360000 seconds prints as "100:00:00".
    val h = sec / 3600
    // Remainder within the hour, then whole minutes.
    val m = (sec % 3600) / 60
    // Seconds left within the minute.
    val s = sec % 60
    // Uses the default locale for the digits.
    return String.format("%02d:%02d:%02d", h, m, s)
}

/**
 * 判断底部导航项是否选中。
 * 虚拟设备页需要匹配多种路由（含子页面），其他页面精确匹配。
 */
private fun isNavItemSelected(currentRoute: String?, screen: Screen): Boolean {
    // The bottom bar uses this result both for the highlight and for picking the selected icon.
    return when (screen) {
        // The VirtualDevice tab also lights up on the record page and the devices page, since both
        // are reached through it; a null route matches nothing.
        Screen.VirtualDevice -> currentRoute == Screen.VirtualDevice.route ||
                currentRoute == Screen.VirtualDeviceRecord.route ||
                currentRoute == Screen.Devices.route
        else -> currentRoute == screen.route
    }
}

/**
 * 打开虚拟设备录音页。
 * 1. 没有设备仓库时直接跳转到设备页
 * 2. 先尝试自动匹配当前空间已有的虚拟设备
 * 3. 匹配不到则跳转到设备页
 */
internal fun openVirtualDeviceRecord(
    deviceRepository: DeviceRepository?,
    navController: NavHostController,
    coroutineScope: CoroutineScope,
    workspaceManager: WorkspaceManager?
) {
    // Without a repository no lookup is possible, so the devices page opens immediately.
    if (deviceRepository == null) {
        // Unlike the two navigations at the end, this one saves the popped state.
        navController.navigate(Screen.Devices.route) {
            // Pops down to the graph's start destination, using the Recordings route when the
            // graph reports none.
            popUpTo(navController.graph.startDestinationRoute ?: Screen.Recordings.route) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
        // Returns before launching, so no coroutine starts.
        return
    }
    // The lookup and navigation run in the caller's scope; if it is cancelled first, nothing
    // navigates.
    coroutineScope.launch {
        // -1 marks that no device scope is set, or that there is no workspace manager.
        val groupId = workspaceManager?.devicesScopeId?.value ?: -1
        // Team workspaces use their teamId as an Int; personal space or a missing manager gives 0.
        val teamId = workspaceManager?.let {
            (it.currentWorkspace as? Workspace.Team)?.teamId?.toInt() ?: 0
        } ?: 0
        // Examples: devicesScopeId 5 gives 5; -1 in a team workspace with teamId 12 gives 12; -1
        // in personal space gives 0.
        val effectiveTeamId = if (groupId >= 0) groupId else teamId
        // A failed request becomes null and is handled below like an empty list.
        val devices = deviceRepository.listDevices(effectiveTeamId).getOrNull()
        // Only isVirtual == 1 counts, and the first such device in list order wins.
        val virtual = devices?.firstOrNull { it.isVirtual == 1 }
        // Null when the request failed, the list was empty or no device is virtual.
        if (virtual != null) {
            // Route built from the device number, so the record page opens for that device.
            navController.navigate(Screen.VirtualDeviceRecord.createRoute(virtual.deviceNo)) {
                // Pops down to the start destination without saving state.
                popUpTo(navController.graph.startDestinationRoute ?: Screen.Recordings.route)
                // Avoids stacking a second record page when it is already on top.
                launchSingleTop = true
                // Restores any state saved for this destination by an earlier tab switch.
                restoreState = true
            }
        } else {
            // Fallback: the user picks or adds a device on the devices page.
            navController.navigate(Screen.Devices.route) {
                // Same pop target as the other navigations here.
                popUpTo(navController.graph.startDestinationRoute ?: Screen.Recordings.route)
                // No duplicate devices page if one is already on top.
                launchSingleTop = true
                // Restores the devices page state saved by an earlier tab switch.
                restoreState = true
            }
        }
    }
}

private suspend fun navigateAfterLogin(
    deviceRepository: DeviceRepository?,
    workspaceManager: WorkspaceManager?,
    navController: NavHostController,
    isLoggedIn: MutableState<Boolean>,
) {
    if (!isLoggedIn.value) return
    val repo = deviceRepository ?: return
    // A non-negative scope id wins, and -1 stands for no manager or no scope. For example, scope 3
    // gives team 3, while no scope in a non-team workspace gives 0.
    val scopeTeam = workspaceManager?.devicesScopeId?.value?.toInt() ?: -1
    val teamId = when {
        scopeTeam >= 0 -> scopeTeam
        else -> ((workspaceManager?.currentWorkspace as? Workspace.Team)?.teamId ?: 0L).toInt()
    }
    val devicesResult = repo.listDevices(teamId)
    val devices = devicesResult.getOrNull()
    val virtualDevice = devices?.firstOrNull { it.isVirtual == 1 }
    // If listing failed and no virtual device was found, target stays null and no navigation
    // happens.
    val target = when {
        virtualDevice != null -> Screen.VirtualDeviceRecord.createRoute(virtualDevice.deviceNo)
        devicesResult.isSuccess -> Screen.Devices.route
        else -> null
    }
    if (target != null) {
        navController.navigate(target) {
            // Popping to the start destination (or the recordings route if there is none) with
            // saveState, plus restoreState and launchSingleTop, keeps one copy of the target and
            // lets popped state come back later.
            val destination = navController.graph.startDestinationRoute ?: Screen.Recordings.route
            popUpTo(destination) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}
