/*
 * Adds the active team's team_id as a query parameter to outgoing OkHttp requests, reading the id
 * synchronously from TokenManager on every call.
 */
package com.dallaria.wetalk.data.workspace

import com.dallaria.wetalk.util.TokenManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 凡请求未显式带 team_id 且路径不含跳过前缀，一律自动注入
 * 当前 active team 的 team_id。账号归口类接口不注入。
 */
class WorkspaceInterceptor(
    private val tokenManager: TokenManager,
) : Interceptor {

    // 路径包含即跳过注入的前缀（账号/认证/空间管理归口，不带 team_id）
    private val skipPrefixes = listOf(
        "api/auth/", "api/wechat", "api/account/", "api/teams",
        "api/applications", "api/invitations", "api/me",
        "api/employees", "api/stores", "api/logout",
        "app/login", "app/sms",
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val teamId = tokenManager.getActiveTeamIdSync()
        val path = req.url.encodedPath
        val hasParam = req.url.queryParameter("team_id") != null
        // The match is a substring test anywhere in the encoded path, so an entry such as api/me
        // also covers api/members or api/messages.
        val skip = skipPrefixes.any { path.contains(it) }

        // The request passes through unchanged when no team is active, when team_id is already
        // present, or when the path is skipped.
        if (teamId == null || hasParam || skip) return chain.proceed(req)

        val newUrl = req.url.newBuilder().addQueryParameter("team_id", teamId.toString()).build()
        return chain.proceed(req.newBuilder().url(newUrl).build())
    }
}
