/*
 * Daily reports against the backend stand-in: a leader generates the report of a day with
 * recordings, the log ends in done and the saved report's detail lists the employee; a day that
 * has used its 3 generations is refused; west of UTC the date filter keeps the days picked. Team,
 * recordings and earlier reports are put in the stand-in's state; the workspace is set as the
 * workspace switcher sets it.
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.stub.State
import com.dallaria.wetalk.util.TokenManager
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class DailyReportsTest : AppTest() {

    private val today = LocalDate.now().toString()

    /** Team 1 led by 张伟, with a recording of 李娜's made in the team today. */
    private fun teamWithRecordingToday() {
        server.state.teams += State.Team().apply {
            id = 1
            name = "朝阳团队"
            members += State.Member().apply { userId = 1; role = "leader" }
            members += State.Member().apply { userId = 2 }
        }
        server.state.recordings += State.Recording().apply {
            eventId = "e1"; userId = 2; teamId = 1; startTime = "$today 10:00:00"; seconds = 125
            segments = listOf(State.Segment().apply { text = "您好，欢迎光临" })
        }
        TokenManager(context).setActiveWorkspaceSync(Workspace.Team(1, "朝阳团队", "leader"))
    }

    private fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    private fun openReports() {
        launchSignedIn()
        waitForText("我的")
        tap("我的")
        waitForText("工作日报")
        // The profile page scrolls; the entry may sit below its fold.
        compose.onAllNodesWithText("工作日报").onFirst().performScrollTo().performClick()
    }

    @Test fun generateDayWithRecordingsThenOpenSavedReport() {
        teamWithRecordingToday()
        openReports()
        waitForText("暂无日报")
        tap("生成日报")
        waitForText("该日期有录音，可以生成")
        tap("开始生成")
        waitForText("日报生成完成", substring = true)
        compose.onNodeWithTextExists("✅ 李娜的报告已生成（1条录音）")
        tap("查看报告")
        waitForText("李娜当日共1条录音", substring = true)
        synchronized(server.state) { assertEquals(1, server.state.dailyReports.single().generationCount) }
    }

    @Test fun dayWithThreeGenerationsIsRefused() {
        teamWithRecordingToday()
        server.state.dailyReports += State.DailyReport().apply {
            id = 1; teamId = 1; reportDate = today; storeName = "朝阳团队"; generationCount = 3
        }
        openReports()
        waitForText(today)
        // The top bar's back arrow and + carry neither text nor description; + comes second.
        compose.onAllNodes(hasClickAction() and !hasText("", substring = true))[1].performClick()
        waitForText("已达上限", substring = true)
        compose.onNode(hasText("重新生成") and hasClickAction()).assertIsNotEnabled()
    }

    /** The picker counts days as UTC midnights; Los Angeles is where the previous day would show. */
    @Test fun dateFilterKeepsThePickedDaysWestOfUtc() {
        teamWithRecordingToday()
        val day = LocalDate.of(2026, 12, 10)
        listOf(day, day.minusDays(1)).forEachIndexed { i, d ->
            server.state.dailyReports += State.DailyReport().apply { id = i + 1; teamId = 1; reportDate = d.toString(); storeName = "朝阳团队" }
        }
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        try {
            openReports()
            waitForText(day.minusDays(1).toString())
            for (bound in listOf("开始", "结束")) {
                tap("$bound: 不限")
                compose.onNodeWithContentDescription("Switch to text input mode").performClick()
                compose.onNode(hasSetTextAction()).performTextReplacement(day.format(DateTimeFormatter.ofPattern("MMddyyyy")))
                tap("确定")
                waitForText("$bound: $day")
            }
            compose.waitUntil(10_000) { compose.onAllNodesWithText(day.minusDays(1).toString()).fetchSemanticsNodes().isEmpty() }
            compose.onAllNodesWithText(day.toString()).onFirst().assertExists()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onNodeWithTextExists(text: String) =
        onAllNodesWithText(text).onFirst().assertExists()
}
