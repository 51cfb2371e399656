/*
 * Statistics against the backend stand-in: two uploads of known length (the recognition stand-in
 * takes 16 000 bytes of non-text audio as a second) show in personal stats as count and duration;
 * a team leader's team stats show the team's recordings and the manage entry; a member gets no
 * team stats entry and the stand-in refuses them the team figures.
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.junit.Test

class StatsTest : TeamFeatureTest() {

    private fun upload(user: String, seconds: Int, team: String = "") {
        val token = server.state.sessions.entries.first { it.value.username == user }.key
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("device_no", "V0001")
            .addFormDataPart("file", "a.wav", ByteArray(seconds * 16_000).toRequestBody("audio/wav".toMediaType())).build()
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "api/upload$team")
            .header("Authorization", "Bearer $token").post(body).build()).execute().close()
    }

    @Test fun personalStatsCountTwoUploadsAndTheirDuration() {
        launchSignedIn()
        waitForText("我的")
        upload("zhangwei", 60)
        upload("zhangwei", 120)
        openFromProfile("个人统计")
        waitForText("0 / 2 条")
        compose.onNodeWithText("3分钟").assertExists()
    }

    /** 李娜 in 张伟's team 朝阳一队 under the role, signed in, with that team chosen as workspace. */
    private fun linaInTeam(role: String, label: String) {
        callAs("zhangwei", "wetalk123", "POST", "api/teams", """{"name":"朝阳一队"}""")
        callAs("zhangwei", "wetalk123", "POST", "api/teams/1/invitations", """{"phone":"13900139000"}""")
        callAs("lina", "wetalk456", "POST", "api/invitations/1/accept")
        server.state.teams.single().member(2).role = role
        launchSignedIn("lina", "wetalk456")
        openFromProfile("朝阳一队（$label）")
    }

    @Test fun leaderSeesTheTeamsRecordings() {
        linaInTeam("leader", "管理员")
        upload("lina", 60, "?team_id=1")
        upload("lina", 30)
        openFromProfile("团队统计")
        waitForText("0 / 1 条")
        compose.onNodeWithText("1分钟").assertExists()
        compose.onNodeWithContentDescription("团队管理").assertExists()
    }

    @Test fun memberGetsNoTeamStats() {
        linaInTeam("member", "成员")
        waitForText("个人统计")
        assertTrue(noText("团队统计"))
        assertTrue(callAs("lina", "wetalk456", "GET", "api/stats/usage?team_id=1").has("detail"))
    }
}
