/*
 * Persists the session token, login time, user profile, active workspace, device-tab scope and
 * theme in one Preferences DataStore, and mirrors the frequently read values in memory fields so
 * synchronous getters can answer without suspending. Each synchronous getter fills its cache once
 * with a blocking read on first use, and the setters write to DataStore and refresh the cache
 * along with it. clearToken wipes every session-bound key and marks the caches as loaded with
 * their defaults. notifySessionExpired drops only the in-memory token and signals collectors of
 * sessionExpired.
 */
package com.dallaria.wetalk.util

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.dallaria.wetalk.data.model.UserInfo
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.ui.theme.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/** The one DataStore of the app, named by Constants.PREFS_NAME. */
private val Context.dataStore by preferencesDataStore(name = Constants.PREFS_NAME)

/** 登录态、用户信息、工作空间与主题的本地持久化，并发射会话过期事件 */
class TokenManager(private val context: Context) {

    /**
     * The extra buffer slot lets tryEmit from non-suspending code succeed while collectors are
     * busy; with replay at zero, an event emitted with no collectors is not kept.
     */
    private val _sessionExpired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val sessionExpired = _sessionExpired.asSharedFlow()

    @Volatile private var cachedToken: String? = null
    @Volatile private var tokenLoaded = false

    /**
     * Every DataStore emission also refreshes cachedToken and marks it loaded, so collecting this
     * flow keeps getTokenSync current.
     */
    val tokenFlow: Flow<String?> = context.dataStore.data.map {
        val t = it[TOKEN_KEY]
        cachedToken = t
        tokenLoaded = true
        t
    }

    /** 清除内存中的 token 并发射会话过期事件 */
    fun notifySessionExpired() {
        // Clearing tokenLoaded makes the next getTokenSync re-read DataStore, because the stored
        // token itself is not removed here.
        cachedToken = null
        tokenLoaded = false
        _sessionExpired.tryEmit(Unit)
    }

    /** 同步读取 token，首次调用时阻塞地从 DataStore 加载 */
    fun getTokenSync(): String? {
        // Only the first call after construction, notifySessionExpired or clearToken blocks the
        // caller on DataStore; later calls return the cached value, even a cached null. The flag
        // is set only after the read, so a concurrent first caller reads too instead of a null.
        if (!tokenLoaded) {
            cachedToken = runBlocking { context.dataStore.data.map { it[TOKEN_KEY] }.first() }
            tokenLoaded = true
        }
        return cachedToken
    }

    // ── 登录态（token + 登录时间戳）────────────────────

    suspend fun saveToken(token: String) {
        // The cache is set before the edit suspends, so readers of cachedToken see the new token
        // without waiting for the write.
        cachedToken = token
        context.dataStore.edit {
            it[TOKEN_KEY] = token
            // Every token save resets the login time, which restarts the 7-day window checked by
            // hasValidSession.
            it[LOGIN_TS_KEY] = System.currentTimeMillis()
        }
    }

    suspend fun saveUserInfo(info: UserInfo) {
        context.dataStore.edit {
            it[USER_USERNAME] = info.username
            it[USER_DISPLAY_NAME] = info.displayName
            it[USER_ROLE] = info.role
        }
    }

    /** 校验登录态：token 存在 + 未超 7 天 */
    fun hasValidSession(): Boolean {
        val prefs = runBlocking { context.dataStore.data.first() }
        val token = prefs[TOKEN_KEY] ?: return false
        val ts = prefs[LOGIN_TS_KEY] ?: return false
        // Seven days is 7*24*60*60*1000 = 604,800,000 ms, so a login saved at t=0 fails any check
        // after t=604,800,000; a token with no timestamp fails too.
        if (System.currentTimeMillis() - ts > 7 * 24 * 60 * 60 * 1000L) {
            // An expired session wipes all session keys, including the workspace and device scope,
            // not just the token.
            runBlocking { clearToken() }
            return false
        }
        // A passing check primes the token cache, so getTokenSync needs no further blocking read.
        cachedToken = token
        tokenLoaded = true
        return true
    }

    fun loadUserInfoSync(): UserInfo? {
        val p = runBlocking { context.dataStore.data.first() }
        // Username is the only required field; role falls back to -1 and the display name to the
        // username.
        val username = p[USER_USERNAME] ?: return null
        return UserInfo(
            username = username,
            role = p[USER_ROLE] ?: -1,
            displayName = p[USER_DISPLAY_NAME] ?: username,
        )
    }

    suspend fun clearToken() {
        cachedToken = null
        tokenLoaded = false
        context.dataStore.edit {
            it.remove(TOKEN_KEY)
            it.remove(LOGIN_TS_KEY)
            it.remove(USER_USERNAME)
            it.remove(USER_DISPLAY_NAME)
            it.remove(USER_ROLE)
            it.remove(WS_TYPE_KEY)
            it.remove(WS_TEAM_ID_KEY)
            it.remove(WS_TEAM_NAME_KEY)
            it.remove(WS_TEAM_ROLE_KEY)
            it.remove(DEVICES_SCOPE_KEY)
        }
        // The defaults are marked loaded so the getters don't re-read the now-empty store; the
        // theme survives because its key is not removed.
        wsType = "personal"; wsTeamId = -1L; wsTeamName = ""; wsTeamRole = ""
        wsLoaded = true
        devicesScopeId = -1; devicesScopeLoaded = true
    }

    // ── 活跃工作空间（同步优先，内存缓存）────────────────

    @Volatile private var wsType: String = "personal"
    @Volatile private var wsTeamId: Long = -1
    @Volatile private var wsTeamName: String = ""
    @Volatile private var wsTeamRole: String = ""

    @Volatile private var wsLoaded = false

    fun getActiveWorkspace(): Workspace {
        ensureWsLoaded()
        // A "team" type with a non-positive id is treated as Personal.
        return if (wsType == "team" && wsTeamId > 0)
            Workspace.Team(wsTeamId, wsTeamName, wsTeamRole)
        else Workspace.Personal
    }

    fun getActiveTeamIdSync(): Long? {
        ensureWsLoaded()
        return if (wsType == "team" && wsTeamId > 0) wsTeamId else null
    }

    suspend fun setActiveWorkspace(ws: Workspace) {
        context.dataStore.edit {
            when (ws) {
                is Workspace.Personal -> {
                    it[WS_TYPE_KEY] = "personal"
                    it.remove(WS_TEAM_ID_KEY)
                    it.remove(WS_TEAM_NAME_KEY)
                    it.remove(WS_TEAM_ROLE_KEY)
                }
                is Workspace.Team -> {
                    it[WS_TYPE_KEY] = "team"
                    it[WS_TEAM_ID_KEY] = ws.teamId
                    it[WS_TEAM_NAME_KEY] = ws.teamName
                    it[WS_TEAM_ROLE_KEY] = ws.role
                }
            }
        }
        // The cache is updated only after the edit returns, so if the write throws, the cache
        // keeps the old workspace.
        updateWsCache(ws)
    }

    fun setActiveWorkspaceSync(ws: Workspace) {
        runBlocking { setActiveWorkspace(ws) }
    }

    // ── 设备 tab 独立工作空间范围（独立于全局 activeWorkspace）──

    @Volatile private var devicesScopeId: Int = -1
    @Volatile private var devicesScopeLoaded = false

    fun getDevicesScopeId(): Int {
        if (!devicesScopeLoaded) {
            val prefs = runBlocking { context.dataStore.data.first() }
            devicesScopeId = prefs[DEVICES_SCOPE_KEY] ?: -1
            devicesScopeLoaded = true
        }
        return devicesScopeId
    }

    fun setDevicesScopeIdSync(teamId: Int) {
        // Unlike setActiveWorkspace, this updates the cache before the blocking write.
        devicesScopeId = teamId
        devicesScopeLoaded = true
        runBlocking { context.dataStore.edit { it[DEVICES_SCOPE_KEY] = teamId } }
    }

    private fun updateWsCache(ws: Workspace) {
        when (ws) {
            is Workspace.Personal -> { wsType = "personal"; wsTeamId = -1; wsTeamName = ""; wsTeamRole = "" }
            is Workspace.Team -> { wsType = "team"; wsTeamId = ws.teamId; wsTeamName = ws.teamName; wsTeamRole = ws.role }
        }
        wsLoaded = true
    }

    private fun ensureWsLoaded() {
        if (wsLoaded) return
        // One blocking read fills all four fields, and wsLoaded is set only after all of them are
        // assigned.
        val prefs = runBlocking { context.dataStore.data.first() }
        wsType = prefs[WS_TYPE_KEY] ?: "personal"
        wsTeamId = prefs[WS_TEAM_ID_KEY] ?: -1
        wsTeamName = prefs[WS_TEAM_NAME_KEY] ?: ""
        wsTeamRole = prefs[WS_TEAM_ROLE_KEY] ?: ""
        wsLoaded = true
    }

    // ── 主题（同步优先）─────────────────────────────────

    fun loadThemeModeSync(): ThemeMode {
        // The theme is stored as an int, and only 1 maps to DARK, so a missing value or any other
        // number gives LIGHT; it is read fresh on every call.
        val v = runBlocking { context.dataStore.data.first()[THEME_MODE_KEY] ?: 0 }
        return if (v == 1) ThemeMode.DARK else ThemeMode.LIGHT
    }

    suspend fun saveThemeMode(mode: ThemeMode) {
        context.dataStore.edit { it[THEME_MODE_KEY] = if (mode == ThemeMode.DARK) 1 else 0 }
    }

    /**
     * These key names are what sits on disk, so renaming one leaves the values already stored
     * under the old name unread.
     */
    companion object {
        private val TOKEN_KEY = stringPreferencesKey("session_token")
        private val LOGIN_TS_KEY = longPreferencesKey("login_timestamp")
        private val USER_USERNAME = stringPreferencesKey("user_username")
        private val USER_DISPLAY_NAME = stringPreferencesKey("user_display_name")
        private val USER_ROLE = intPreferencesKey("user_role")
        private val THEME_MODE_KEY = intPreferencesKey("theme_mode")
        private val WS_TYPE_KEY = stringPreferencesKey("ws_type")
        private val WS_TEAM_ID_KEY = longPreferencesKey("ws_team_id")
        private val WS_TEAM_NAME_KEY = stringPreferencesKey("ws_team_name")
        private val WS_TEAM_ROLE_KEY = stringPreferencesKey("ws_team_role")
        private val DEVICES_SCOPE_KEY = intPreferencesKey("devices_scope_id")
    }
}
