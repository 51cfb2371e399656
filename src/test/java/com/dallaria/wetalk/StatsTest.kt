/*
 * Statistics against the backend stand-in: after two uploads of known length (the recognition
 * stand-in gives 16 000 bytes of non-text audio one second) personal stats show their count and
 * total duration; a team leader's team stats show the team's recordings (and the manage entry),
 * while a plain member gets no team stats entry and the stand-in refuses them the team figures.
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StatsTest : AppTest() {

    /** An upload of `seconds` of audio by the device's owner, into the team when given. */
    private fun upload(token: String, seconds: Int, teamId: Int? = null) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("device_no", "V0001")
            .addFormDataPart("file", "a.wav", ByteArray(seconds * 16_000).toRequestBody("audio/wav".toMediaType()))
            .build()
        val url = server.baseUrl() + "api/upload" + (teamId?.let { "?team_id=$it" } ?: "")
        OkHttpClient().newCall(Request.Builder().url(url).header("Authorization", "Bearer $token").post(body).build()).execute().close()
    }

    private fun token(user: String) = server.state.sessions.entries.first { it.value.username == user }.key

    @Test fun personalStatsCountTwoUploadsAndTheirDuration() {
        launchSignedIn()
        waitForText("我的")
        upload(token("zhangwei"), 60)
        upload(token("zhangwei"), 120)
        openFromProfile("个人统计")
        waitForText("0 / 2 条")
        compose.onNodeWithText("3分钟").assertExists()
    }

    /** 张伟's team 朝阳一队 with 李娜 in it under the given role, and 李娜 signed in. */
    private fun linaInTeam(role: String) {
        callAs("zhangwei", "wetalk123", "POST", "api/teams", """{"name":"朝阳一队"}""")
        callAs("zhangwei", "wetalk123", "POST", "api/teams/1/invitations", """{"phone":"13900139000"}""")
        callAs("lina", "wetalk456", "POST", "api/invitations/1/accept")
        server.state.teams.single().member(2).role = role
        launchSignedIn("lina", "wetalk456")
        waitForText("我的")
    }

    @Test fun leaderSeesTheTeamsRecordings() {
        linaInTeam("leader")
        upload(token("lina"), 60, teamId = 1)
        upload(token("lina"), 30)
        compose.onNodeWithText("我的").performClick()
        waitForText("朝阳一队（管理员）")
        compose.onNodeWithText("朝阳一队（管理员）").performClick()
        openFromProfile("团队统计")
        waitForText("0 / 1 条")
        compose.onNodeWithText("1分钟").assertExists()
        compose.onNodeWithContentDescription("团队管理").assertExists()
    }

    @Test fun memberGetsNoTeamStats() {
        linaInTeam("member")
        compose.onNodeWithText("我的").performClick()
        waitForText("朝阳一队（成员）")
        compose.onNodeWithText("朝阳一队（成员）").performClick()
        waitForText("个人统计")
        assertTrue(compose.onAllNodes(hasText("团队统计")).fetchSemanticsNodes().isEmpty())
        assertEquals(403, callStatus("lina", "api/stats/usage?team_id=1"))
    }

    private fun callStatus(user: String, path: String): Int =
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer ${token(user)}").build()).execute().use { it.code }
}
