/*
 * Statistics against the backend stand-in: two uploads of known length (the recognition stand-in
 * takes 16 000 bytes of non-text audio as a second) show in personal stats as count and duration;
 * a team leader's team stats show the team's recordings and the manage entry; a member gets no
 * team stats entry and the stand-in refuses them the team figures. The team quota warns below a
 * day per physical device and when used up, and its 申请赠送 opens the packages.
 */
package com.dallaria.wetalk

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertTrue
import org.junit.Test

class StatsTest : TeamFeatureTest() {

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

    /** The quota block (30 h is under a day for each of two devices): used up, then enough; 申请赠送 buys packages. */
    @Test fun teamQuotaWarnsBelowADayPerDeviceAndWhenUsedUp() {
        linaInTeam("leader", "管理员")
        val st = server.state
        val team = st.teams.single()
        st.addPhysicalDevice(1, team.id, "G0000000001")
        st.addPhysicalDevice(2, team.id, "G0000000002")
        fun refresh(hours: Double, status: String) {
            team.quotaHours = hours
            compose.onNodeWithContentDescription(Icons.Default.Refresh.name).performClick()
            waitForText(status)
        }
        team.quotaHours = 30.0
        openFromProfile("团队统计")
        waitForText("剩余额度不足，请及时充值")
        compose.onNodeWithText("已用 0.0 / 30.0 小时").assertExists()
        compose.onNodeWithText("申请赠送").performScrollTo().performClick()
        waitForText("标准包")
        compose.onNodeWithContentDescription("返回").performClick()

        upload("lina", 60, "?team_id=1")
        callAs("lina", "wetalk456", "POST", "api/recordings/${st.recordings.single().eventId}/volc-transcribe?team_id=1")
        refresh(0.01, "转录不可用，请及时充值")
        refresh(100.0, "额度充足")
        assertTrue(noText("申请赠送"))
    }

    @Test fun memberGetsNoTeamStats() {
        linaInTeam("member", "成员")
        waitForText("个人统计")
        assertTrue(noText("团队统计"))
        assertTrue(callAs("lina", "wetalk456", "GET", "api/stats/usage?team_id=1").has("detail"))
    }
}
