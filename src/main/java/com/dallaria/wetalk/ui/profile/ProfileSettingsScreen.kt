/*
 * Renders the profile settings page and sends every edit to ProfileViewModel, whose state flow
 * decides what is shown. Local remembered state holds only transient UI input: which dialog is
 * open, draft text for name, password and team name, and a just-picked avatar Uri. Launched
 * effects load the profile once, upload a picked image, clear update and Wechat messages after a
 * delay, and forward Wechat authorization codes to the view model. The user, account, theme and
 * Wechat cards render only once user info is loaded. The dialogs sit outside the scrolling column
 * and appear whenever their flag is set.
 */
package com.dallaria.wetalk.ui.profile

import com.dallaria.wetalk.util.Constants
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.dallaria.wetalk.R
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.LocalThemeMode
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.ui.theme.ThemeMode
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.LightCardBackground
import com.dallaria.wetalk.ui.theme.Success
import com.dallaria.wetalk.wechat.WechatHelper
import kotlinx.coroutines.delay

/**
 * onBack is called only by the top bar's back icon. onThemeChange defaults to a no-op, so without
 * a caller-supplied handler the dark-mode switch cannot change anything. The view model comes from
 * Hilt unless a caller passes one in.
 */
@Composable
fun ProfileSettingsScreen(
    onBack: () -> Unit,
    onThemeChange: (ThemeMode) -> Unit = {},
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // Every field read from uiState below recomposes the screen when the view model emits a new
    // state, so no UI here caches view-model values itself.
    val uiState by viewModel.state.collectAsState()
    // The theme is read from a composition local and never written here; the switch only reports
    // the wanted mode through onThemeChange and shows whatever mode the caller provides.
    val themeMode = LocalThemeMode.current
    // These drafts and dialog flags live only in remembered composition state, so they are lost
    // when the screen leaves composition and are never seen by the view model until a dialog's
    // confirm button passes them on.
    var isEditingName by remember { mutableStateOf(false) }
    var editName by remember { mutableStateOf("") }
    var editPassword by remember { mutableStateOf("") }
    var editPasswordConfirm by remember { mutableStateOf("") }
    var editStoreName by remember { mutableStateOf("") }
    var showPasswordDialog by remember { mutableStateOf(false) }
    var showStoreNameDialog by remember { mutableStateOf(false) }
    var showUnbindWechatConfirm by remember { mutableStateOf(false) }
    // Non-null only between a successful pick and the upload effect below, which hands it to the
    // view model and resets it to null.
    var avatarUri by remember { mutableStateOf<Uri?>(null) }

    // The photo picker returns null when the user backs out without choosing, and that case leaves
    // avatarUri untouched so no upload is started.
    val imagePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            avatarUri = uri
        }
    }

    // Keyed on Unit, so the profile is requested once each time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { viewModel.loadProfile() }

    // 自动上传选择的头像
    LaunchedEffect(avatarUri) {
        // Keyed on avatarUri: a pick starts the upload, then setting the value back to null
        // changes the key, so the effect relaunches with null and does nothing. The local preview
        // therefore shows only until uploadAvatar returns.
        avatarUri?.let { uri ->
            viewModel.uploadAvatar(uri)
            avatarUri = null
        }
    }

    // 提示消息显示5秒后自动清除
    LaunchedEffect(uiState.errorMessage) {
        if (uiState.errorMessage != null) {
            // A new message changes the key, which cancels this delay and starts a fresh one, so
            // each distinct message gets the full five seconds; when the view model clears it, the
            // relaunch sees null and ends at once.
            delay(5000)
            viewModel.clearMessage()
        }
    }

    // 监听微信登录回调（绑定）
    LaunchedEffect(Unit) {
        WechatHelper.resetReplayCache()  // 页面（重新）出现时清除回放缓存
        // Resetting comes before collect so this collector starts from a cleared cache. The
        // collect suspends for as long as the screen stays composed, passing only each result's
        // code to the view model.
        WechatHelper.authResult.collect { result ->
            viewModel.onWechatAuthResult(result.errCode, result.code)
        }
    }

    // Same timing rule as the update message, but with a three-second delay and its own clear
    // call, so the two messages expire independently.
    LaunchedEffect(uiState.wechatMessage) {
        if (uiState.wechatMessage != null) {
            delay(3000)
            viewModel.clearWechatMessage()
        }
    }

    // The top bar stays fixed in the outer column while the inner column below scrolls.
    Column(modifier = Modifier.fillMaxSize()) {
        WeTalkTopBar(
            title = {
                Text(
                    "用户信息",
                    fontWeight = FontWeight.Bold,
                    fontSize = 17.sp,
                    letterSpacing = 0.4.sp,
                    color = ThemeColor.textPrimary
                )
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "返回",
                        tint = ThemeColor.textPrimary
                    )
                }
            }
        )
        // Everything from the user card through the Wechat card is inside the userInfo let block,
        // so while user info is null only the message cards and the bottom spacer render in this
        // column.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(ThemeColor.background)
        ) {
        // 用户信息卡片
        uiState.userInfo?.let { user ->
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            shape = RoundedCornerShape(16.dp),
            color = ThemeColor.cardBackground,
            shadowElevation = 4.dp
        ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 头像 + 名字
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Tapping the circle opens the system picker limited to images. Children
                        // are stacked in order, so the image comes first, the camera badge next
                        // and the upload mask last, on top of both.
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .clip(CircleShape)
                                .clickable { imagePickerLauncher.launch(PickVisualMediaRequest(mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly)) }
                        ) {
                            val displayUri = avatarUri
                            // An empty avatar string counts as none. The URL is the part of the
                            // fixed base string before "/wetalk" followed by the server's relative
                            // path; for example a path "/a/b.png" is appended directly after that
                            // prefix.
                            val serverAvatar = user.avatar?.takeIf { it.isNotEmpty() }
                            // 服务器返回的头像为相对路径，拼接主机地址
                            val avatarUrl = serverAvatar?.let { "${Constants.serverUrl("https://app.example/wetalk").substringBefore("/wetalk")}$it" }
                            // The source is chosen in order: a freshly picked local Uri first,
                            // then the server URL, and only when both are missing a letter
                            // placeholder.
                            if (displayUri != null) {
                                AsyncImage(
                                    model = displayUri,
                                    contentDescription = "头像",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                            } else if (avatarUrl != null) {
                                AsyncImage(
                                    model = avatarUrl,
                                    contentDescription = "头像",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                            } else {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(BluePrimary.copy(alpha = 0.12f)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The placeholder letter is the first character of the display
                                    // name, or of the username when the display name is empty,
                                    // uppercased.
                                    Text(
                                        user.displayName.ifEmpty { user.username }.first().uppercase(),
                                        color = BluePrimary,
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.titleLarge
                                    )
                                }
                            }
                            // 相机图标覆盖
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .size(20.dp)
                                    .clip(CircleShape)
                                    .background(BluePrimary),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    Icons.Default.PhotoCamera,
                                    contentDescription = "更换头像",
                                    modifier = Modifier.size(14.dp),
                                    tint = Color.White
                                )
                            }
                            // 上传中遮罩
                            if (uiState.isAvatarUploading) {
                                // Drawn last inside the clipped circle, so it dims both the avatar
                                // and the camera badge while the view model reports an upload in
                                // progress.
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(Color.Black.copy(alpha = 0.4f)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(24.dp),
                                        color = Color.White,
                                        strokeWidth = 2.dp
                                    )
                                }
                            }
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Row(
                                modifier = Modifier
                                    .clickable {
                                        // The draft is refilled from the currently shown name on
                                        // every tap, so reopening the dialog discards any earlier
                                        // unsaved edit.
                                        editName = user.displayName.ifEmpty { user.username }
                                        isEditingName = true
                                    },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = user.displayName.ifEmpty { user.username },
                                    color = ThemeColor.textPrimary,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleLarge
                                )
                                Spacer(modifier = Modifier.width(6.dp))
                                // Role codes map as 0 to member and 1 to team leader; any other
                                // value shows the unknown label. The same code 1 gates the
                                // team-name row below.
                                val role = if (user.role == 0) "成员" else if (user.role == 1) "团队长" else "未知"
                                Surface(
                                    shape = RoundedCornerShape(6.dp),
                                    color = BluePrimary.copy(alpha = 0.12f)
                                ) {
                                    Text(
                                        role,
                                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
                                        color = BluePrimary,
                                        fontWeight = FontWeight.Medium,
                                        fontSize = 12.sp
                                    )
                                }
                                Spacer(modifier = Modifier.width(4.dp))
                                Icon(
                                    Icons.Default.Edit,
                                    contentDescription = "修改名称",
                                    modifier = Modifier.size(14.dp),
                                    tint = ThemeColor.textTertiary
                                )
                            }
                            Spacer(modifier = Modifier.height(6.dp))
                            Text(
                                "点击头像或名称可修改",
                                color = ThemeColor.textTertiary,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 账号信息 Section
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(16.dp),
            color = ThemeColor.cardBackground,
            shadowElevation = 4.dp
        ) {
            Column {
                // The username is shown as the login phone number and the row has no click
                // handler, so it cannot be edited here.
                ProfileActionItem(
                    icon = Icons.Default.Phone,
                    title = "登录账号（手机号）",
                    subtitle = user.username
                )
                HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = ThemeColor.border)
                // Opening the password dialog always clears both drafts, so it starts empty even
                // if it was last dismissed by tapping outside.
                ProfileActionItem(
                    icon = Icons.Default.Lock,
                    title = "密码",
                    subtitle = "••••••",
                    onClick = {
                        editPassword = ""
                        editPasswordConfirm = ""
                        showPasswordDialog = true
                    }
                )
                // 团队长专属：团队名称
                if (user.role == 1) {
                    // Only for role 1. A null store name shows as an empty subtitle and prefills
                    // the draft as an empty string.
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = ThemeColor.border)
                    ProfileActionItem(
                        icon = Icons.Default.Store,
                        title = "团队名称",
                        subtitle = user.storeName ?: "",
                        onClick = {
                            editStoreName = user.storeName ?: ""
                            showStoreNameDialog = true
                        }
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 深色模式 Section
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(16.dp),
            color = ThemeColor.cardBackground,
            shadowElevation = 4.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    if (themeMode == ThemeMode.DARK) Icons.Default.DarkMode else Icons.Default.LightMode,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = BluePrimary
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    "深色模式",
                    color = ThemeColor.textSecondary,
                    style = MaterialTheme.typography.labelMedium
                )
                Spacer(modifier = Modifier.weight(1f))
                // Checked state comes from the composition local rather than local state, so the
                // switch flips only if the caller actually applies the mode passed to
                // onThemeChange.
                Switch(
                    checked = themeMode == ThemeMode.DARK,
                    onCheckedChange = {
                        onThemeChange(if (it) ThemeMode.DARK else ThemeMode.LIGHT)
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = LightCardBackground,
                        checkedTrackColor = BluePrimary,
                        uncheckedThumbColor = ThemeColor.textTertiary,
                        uncheckedTrackColor = ThemeColor.border
                    )
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 微信绑定 Section
        if (!uiState.wechatLoading) {
            // The whole Wechat card is left out while the view model is loading Wechat info,
            // rather than showing a loading state.
            val wechatInfo = uiState.wechatInfo
            // Bound means a non-empty openid; a null info object, null openid or empty openid all
            // count as unbound.
            val isBound = wechatInfo?.openid?.isNotEmpty() == true

            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(16.dp),
                color = ThemeColor.cardBackground,
                shadowElevation = 4.dp
            ) {
                Column(
                    modifier = Modifier
                        .padding(16.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon tint reuses the same literal color as the bind buttons and the
                        // preview dialog border.
                        Icon(
                            painterResource(R.drawable.ic_wechat),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = Color(0xFF07C160)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            "微信绑定",
                            color = ThemeColor.textPrimary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        if (isBound) {
                            Text(
                                "已绑定",
                                color = Success,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium
                            )
                        } else {
                            Text(
                                "未绑定",
                                color = ThemeColor.textTertiary,
                                fontSize = 12.sp
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // isBound already implies wechatInfo is non-null, but the compiler cannot see
                    // that through the Boolean, so the repeated null check gives the smart cast
                    // used for the fields below.
                    if (isBound && wechatInfo != null) {
                        // 已绑定：显示微信信息 + 解绑按钮
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Both the avatar and its spacer are skipped when the avatar string is
                            // empty, so the nickname then starts at the row's left edge.
                            if (wechatInfo.avatar.isNotEmpty()) {
                                AsyncImage(
                                    model = wechatInfo.avatar,
                                    contentDescription = "微信头像",
                                    modifier = Modifier
                                        .size(40.dp)
                                        .clip(CircleShape)
                                )
                                Spacer(modifier = Modifier.width(12.dp))
                            }
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    wechatInfo.nickname.ifEmpty { "微信用户" },
                                    color = ThemeColor.textPrimary,
                                    fontWeight = FontWeight.Medium,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                            // Unbinding is never done directly from this button; it only opens the
                            // confirmation dialog.
                            OutlinedButton(
                                onClick = { showUnbindWechatConfirm = true },
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = Error
                                ),
                                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
                            ) {
                                Text("解绑", fontSize = 12.sp, fontWeight = FontWeight.Medium)
                            }
                        }
                    } else {
                        // 未绑定：显示绑定按钮
                        Text(
                            "绑定微信后可使用微信登录和消息通知",
                            color = ThemeColor.textSecondary,
                            fontSize = 13.sp
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // Disabled while wechatBinding is set, so a second bind cannot start
                        // mid-flow. The authorization result comes back through the authResult
                        // collector near the top, not through this click.
                        Button(
                            onClick = { viewModel.startWechatBind() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !uiState.wechatBinding,
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF07C160),
                                disabledContainerColor = Color(0xFF07C160).copy(alpha = 0.6f)
                            )
                        ) {
                            Text(if (uiState.wechatBinding) "绑定中..." else "绑定微信")
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))
        }

        // Shown after the user cards and outside the userInfo block, so it appears even when user
        // info failed to load. Colour is picked by whether the text contains the success word: any
        // other message gets the error tint.
        uiState.errorMessage?.let { msg ->
            Spacer(modifier = Modifier.height(12.dp))
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(12.dp),
                color = (if (msg.contains("成功")) Success else Error).copy(alpha = 0.1f)
            ) {
                Text(
                    text = msg,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    color = if (msg.contains("成功")) Success else Error,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // Same colouring rule as the update message; both cards can be visible at once, each
        // cleared by its own timer.
        uiState.wechatMessage?.let { msg ->
            Spacer(modifier = Modifier.height(12.dp))
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(12.dp),
                color = (if (msg.contains("成功")) Success else Error).copy(alpha = 0.1f)
            ) {
                Text(
                    text = msg,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    color = if (msg.contains("成功")) Success else Error,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // Bottom spacing so the last card is not flush with the end of the scrolling column.
        Spacer(modifier = Modifier.height(24.dp))

    }
    }

    // 修改名称弹窗
    if (isEditingName) {
        // Save needs non-blank text and no update in flight. The draft is sent untrimmed, and the
        // dialog closes in the same click without waiting for the update result.
        AlertDialog(
            onDismissRequest = { isEditingName = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.updateProfile(displayName = editName)
                        isEditingName = false
                    },
                    enabled = editName.isNotBlank() && !uiState.isUpdating
                ) { Text(if (uiState.isUpdating) "保存中..." else "保存") }
            },
            dismissButton = {
                TextButton(onClick = { isEditingName = false }) { Text("取消") }
            },
            title = { Text("修改名称") },
            text = {
                OutlinedTextField(
                    value = editName,
                    onValueChange = { editName = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("名称") },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = BluePrimary)
                )
            }
        )
    }

    // 修改密码弹窗
    if (showPasswordDialog) {
        // Requires at least one lowercase letter, one uppercase letter and one digit, and eight or
        // more characters. For example "Abcdefg1" matches, while "abcdefg1" fails for lack of an
        // uppercase letter.
        val passwordPattern = Regex("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{8,}$")
        // The mismatch error stays hidden until something is typed in the confirm field, so an
        // empty confirm box is never flagged, though the confirm button still stays disabled.
        val passwordMismatch = editPasswordConfirm.isNotEmpty() && editPassword != editPasswordConfirm
        // Confirm needs the pattern match, equal fields and no update in flight. Both confirm and
        // cancel clear the drafts before closing, so no password text stays in memory-held state.
        AlertDialog(
            onDismissRequest = { showPasswordDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.updateProfile(password = editPassword)
                        editPassword = ""
                        editPasswordConfirm = ""
                        showPasswordDialog = false
                    },
                    enabled = passwordPattern.matches(editPassword) &&
                        editPassword == editPasswordConfirm &&
                        !uiState.isUpdating
                ) { Text(if (uiState.isUpdating) "保存中..." else "确认修改") }
            },
            dismissButton = {
                TextButton(onClick = {
                    editPassword = ""
                    editPasswordConfirm = ""
                    showPasswordDialog = false
                }) { Text("取消") }
            },
            title = { Text("修改密码") },
            text = {
                Column {
                    // The new password field has no error state of its own; pattern failure shows
                    // only as a disabled confirm button.
                    OutlinedTextField(
                        value = editPassword,
                        onValueChange = { editPassword = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("新密码") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = BluePrimary)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = editPasswordConfirm,
                        onValueChange = { editPasswordConfirm = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("确认密码") },
                        isError = passwordMismatch,
                        supportingText = if (passwordMismatch) {{
                            Text("两次密码不一致", color = Error)
                        }} else null,
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = BluePrimary)
                    )
                }
            }
        )
    }

    // 修改团队名称弹窗
    if (showStoreNameDialog) {
        // Prefilled from the current store name; save needs non-blank text and no update in
        // flight, and the dialog closes right after handing the draft to updateProfile.
        AlertDialog(
            onDismissRequest = { showStoreNameDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.updateProfile(storeName = editStoreName)
                        showStoreNameDialog = false
                    },
                    enabled = editStoreName.isNotBlank() && !uiState.isUpdating
                ) { Text(if (uiState.isUpdating) "保存中..." else "保存") }
            },
            dismissButton = {
                TextButton(onClick = { showStoreNameDialog = false }) { Text("取消") }
            },
            title = { Text("修改团队名称") },
            text = {
                OutlinedTextField(
                    value = editStoreName,
                    onValueChange = { editStoreName = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("团队名称") },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = BluePrimary)
                )
            }
        )
    }

    // 微信绑定确认弹窗
    if (uiState.showWechatPreview) {
        // Visibility is owned by the view model flag, so this dialog closes only when the view
        // model clears showWechatPreview. Dismissing and the cancel button both call
        // cancelWechatPreview.
        AlertDialog(
            onDismissRequest = { viewModel.cancelWechatPreview() },
            confirmButton = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    OutlinedButton(
                        onClick = { viewModel.cancelWechatPreview() },
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = ThemeColor.textSecondary
                        )
                    ) { Text("取消") }
                    // Confirm hands the previewed account to the view model; the label switches,
                    // and the button is off, while binding is in progress.
                    Button(
                        onClick = { viewModel.confirmWechatBind() },
                        enabled = !uiState.wechatBinding,
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF07C160))
                    ) { Text(if (uiState.wechatBinding) "绑定中..." else "确认绑定") }
                }
            },
            title = { Text("绑定微信") },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 4.dp),
                        thickness = 0.5.dp,
                        color = ThemeColor.border
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Surface(
                        modifier = Modifier.size(72.dp),
                        shape = CircleShape,
                        color = Color.Transparent,
                        border = BorderStroke(2.dp, Color(0xFF07C160).copy(alpha = 0.3f))
                    ) {
                        // The preview avatar is loaded from the view model's URL and clipped to
                        // the circle inside the bordered surface.
                        AsyncImage(
                            model = uiState.wechatPreviewAvatarUrl,
                            contentDescription = "微信头像",
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    // An empty preview nickname falls back to the generic Wechat user label,
                    // matching the bound-card fallback.
                    Text(
                        uiState.wechatPreviewNickname.ifEmpty { "微信用户" },
                        color = ThemeColor.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        "确认绑定此微信账号？",
                        color = ThemeColor.textSecondary,
                        fontSize = 14.sp
                    )
                }
            },
            shape = RoundedCornerShape(20.dp),
            containerColor = ThemeColor.cardBackground
        )
    }

    // 解绑微信确认弹窗
    if (showUnbindWechatConfirm) {
        // Confirming calls unbindWechat and hides the dialog at once; the card's bound state
        // changes only when the view model reports new Wechat info.
        AlertDialog(
            onDismissRequest = { showUnbindWechatConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.unbindWechat()
                    showUnbindWechatConfirm = false
                }) { Text("解绑") }
            },
            dismissButton = {
                TextButton(onClick = { showUnbindWechatConfirm = false }) { Text("取消") }
            },
            title = { Text("解绑微信") },
            text = { Text("解绑后将无法使用微信登录，确认解绑吗？") }
        )
    }

}
