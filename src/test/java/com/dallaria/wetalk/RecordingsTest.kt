/*
 * The recordings list and a recording's detail against the backend stand-in: uploads (text files,
 * which the speech recognition stand-in reads as "speaker: text" lines) listed in the workspace,
 * the keyword, intent, voiceprint and date filters, paging, the transcript, transcribe and summarize
 * (in a team), the violation navigation, soft delete into the trash and a voiceprint extracted from a speaker.
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.util.TokenManager
import java.time.LocalDate
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.annotation.Config

/** A common phone's screen, so that the filter panel and a transcript fit as on a device. */
@Config(qualifiers = "w411dp-h891dp")
class RecordingsTest : AppTest() {

    /**
     * Three "speaker: text" lines, so the transcript has two speakers and the customer speaks
     * first. Later tests lean on this text: 多少钱 for the keyword filter, 稳赚 for the violations,
     * 那我想买一份 after transcribing.
     */
    private val talk = "客户: 你好，这个多少钱？\n销售: 我们保证收益，稳赚不赔\n客户: 那我想买一份\n"

    /** Uploads a file as the user would from a device, optionally transcribed; returns its id. */
    private fun upload(name: String, text: String = talk, transcribe: Boolean = true, user: String = "zhangwei", team: String = ""): String {
        val token = login(user)
        // The file part carries the text's bytes but is typed audio/mp4. Every upload is tied to
        // device V001.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", name, text.toByteArray().toRequestBody("audio/mp4".toMediaType()))
            .addFormDataPart("device_no", "V001").build()
        // With the default empty team the path stays api/upload. "?team_id=1" files the recording
        // under that team.
        val json = call(Request.Builder().url(server.baseUrl() + "api/upload$team").post(body), token)
        // The id is read from the raw response text. A response without event_id makes !! throw
        // and fails the test.
        val id = Regex("\"event_id\":\"(\\w+)\"").find(json)!!.groupValues[1]
        // Transcribing takes an empty POST. With transcribe = false the recording has no
        // transcript, which the paging and summarize tests need.
        if (transcribe) call(Request.Builder().url(server.baseUrl() + "api/recordings/$id/volc-transcribe").post(ByteArray(0).toRequestBody()), token)
        return id
    }

    private fun login(user: String) = server.state.newSession(server.state.findUser(user))

    /**
     * Runs synchronously on the test thread and returns the body as text; the HTTP status is not
     * checked.
     */
    private fun call(b: Request.Builder, token: String) =
        OkHttpClient().newCall(b.header("Authorization", "Bearer $token").build()).execute().body!!.string()

    /**
     * Signs in, opens the named recording from the list and waits for the detail page.
     */
    private fun openDetail(name: String) {
        launchSignedIn()
        waitForText(name)
        compose.onNodeWithText(name).performClick()
        waitForText("分段详情")
        // The tabs to the top, so the transcript below them is on screen.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
    }

    /**
     * Only zhangwei's two uploads count; lina's upload stays out of his list.
     */
    @Test fun listShowsOwnRecordingsAndKeywordNarrowsIt() {
        upload("visit-a.txt")
        upload("visit-b.txt", "客户: 只是随便看看\n")
        upload("lina.txt", user = "lina")
        launchSignedIn()
        waitForText("visit-b.txt")
        waitForText("共 2 条录音")
        compose.onNodeWithContentDescription("筛选").performClick()
        compose.onNodeWithText("关键词").performTextInput("多少钱")
        // 筛选 is also the filter icon's content description; by text this finds the panel's apply
        // button, which may sit below the panel's fold.
        compose.onNodeWithText("筛选").performScrollTo().performClick()
        waitForText("共 1 条录音")
        compose.onNodeWithText("visit-a.txt").assertExists()
        compose.onNodeWithText("visit-b.txt").assertDoesNotExist()
    }

    /**
     * buyer.txt uses the default talk; browser.txt has only one browsing line.
     */
    @Test fun intentAndVoiceprintFiltersNarrowAndResetClearsTheForm() {
        val buyer = upload("buyer.txt")
        upload("browser.txt", "客户: 只是随便看看\n")
        // The buyer's customer extracted as 周女士, turned on, and the recording transcribed with voiceprints.
        val token = login("zhangwei")
        val json = "application/json".toMediaType()
        // Names 说话人1, the customer, as 周女士. This creates the voiceprint that the next call turns
        // on as id 1.
        call(Request.Builder().url(server.baseUrl() + "api/recordings/$buyer/extract-voiceprint")
            .post("""{"speaker_id":"说话人1","name":"周女士"}""".toRequestBody(json)), token)
        call(Request.Builder().url(server.baseUrl() + "api/voiceprints/1").put("""{"is_active":1}""".toRequestBody(json)), token)
        // Transcribing again with voiceprints is what ties 周女士 to buyer.txt for the voiceprint
        // filter.
        call(Request.Builder().url(server.baseUrl() + "api/recordings/$buyer/volc-transcribe?enable_voiceprint=1").post(ByteArray(0).toRequestBody()), token)
        launchSignedIn()
        waitForText("共 2 条录音")
        compose.onNodeWithContentDescription("筛选").performClick()
        // Out of the two uploads, only buyer.txt passes the 意向客户 choice.
        compose.onNodeWithText("全部客户").performScrollTo().performClick()
        compose.onNodeWithText("意向客户").performClick()
        compose.onNodeWithText("筛选").performScrollTo().performClick()
        waitForText("共 1 条录音")
        compose.onNodeWithText("buyer.txt").assertExists()
        compose.onNodeWithText("重置").performScrollTo().performClick()
        waitForText("共 2 条录音")
        compose.onNodeWithText("全部声纹").performScrollTo().performClick()
        compose.onNodeWithText("周女士").performClick()
        compose.onNodeWithText("筛选").performScrollTo().performClick()
        waitForText("共 1 条录音")
        compose.onNodeWithText("重置").performScrollTo().performClick()
        waitForText("共 2 条录音")
        // Reset also returns the voiceprint choice to its default label.
        compose.onNodeWithText("全部声纹").assertExists()
        compose.onNodeWithText("关键词").performTextInput("随便")
        compose.onNodeWithText("筛选").performScrollTo().performClick()
        waitForText("共 1 条录音")
        compose.onNodeWithText("browser.txt").assertExists()
    }

    /** The picker counts days as UTC midnights; Los Angeles is where the previous day would show. */
    @Test fun dateRangeKeepsThePickedDaysWestOfUtc() {
        // 2026-12-10 in ISO form, the text both date fields should show.
        val day = LocalDate.of(2026, 12, 10).toString()
        val zone = TimeZone.getDefault()
        // The default zone is global to the JVM, so the finally block restores it for the tests
        // that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        try {
            launchSignedIn()
            waitForText("共 0 条录音")
            compose.onNodeWithContentDescription("筛选").performClick()
            for (field in listOf("开始日期", "结束日期")) {
                compose.onNodeWithText(field).performClick()
                compose.onNodeWithContentDescription("Switch to text input mode").performClick()
                // "12102026" is 2026-12-10 as MMddyyyy digits, the text mode's format.
                compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("12102026")
                compose.onNodeWithText("确定").performClick()
            }
            // One node per field. A day shown a zone too far west would read 2026-12-09, and this
            // count would fail.
            compose.onAllNodesWithText(day).assertCountEquals(2)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test fun scrollingToTheEndLoadsTheNextPage() {
        // 21 untranscribed uploads, r00 to r20. The list begins with r20 and ends with r00.
        repeat(21) { upload("r%02d.txt".format(it), transcribe = false) }
        launchSignedIn()
        waitForText("r20.txt")
        // Indices 0 to 19 are the first page's 20 rows.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(19)
        // Index 20 exists once the second page has come.
        compose.waitUntil(10_000) { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(20) }.isSuccess }
        waitForText("r00.txt")
    }

    @Test fun detailShowsTranscriptSegments() {
        upload("visit.txt")
        openDetail("visit.txt")
        waitForText("你好，这个多少钱？")
        // The sales line is shown under 说话人2.
        compose.onNodeWithText("说话人2", substring = true).assertExists()
    }

    /** In a team's workspace, whose recordings the summary stream finds though it sends no team_id. */
    @Test fun transcribeThenSummarizeShowsSummary() {
        call(Request.Builder().url(server.baseUrl() + "api/teams")
            .post("""{"name":"朝阳一队"}""".toRequestBody("application/json".toMediaType())), login("zhangwei"))
        upload("visit.txt", transcribe = false, team = "?team_id=1")
        // Set before launch, so the app starts in the team's workspace.
        runBlocking { TokenManager(context).setActiveWorkspace(Workspace.Team(1, "朝阳一队", "owner")) }
        openDetail("visit.txt")
        compose.onNodeWithText("转写").performClick()
        waitForText("那我想买一份")
        compose.onNodeWithText("生成总结").performClick()
        // The summary's text reports the transcript's three segments.
        waitForText("本次通话共3段", substring = true)
        assertNotNull(server.state.recordings[0].summary)
    }

    @Test fun violationKeywordIsListedAndLocated() {
        upload("visit.txt")
        openDetail("visit.txt")
        compose.onNodeWithContentDescription("违规定位").performClick()
        // The talk holds two kinds of violation; 夸大承诺 comes from 稳赚.
        waitForText("共 2 类违规", substring = true)
        compose.onNodeWithText("夸大承诺 \"稳赚\"", substring = true).assertExists()
        compose.onAllNodesWithText("定位")[0].performClick()
        // Pressing 定位 closes the violation panel, so the test waits for its heading to go before
        // checking the line.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("共 2 类违规", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("我们保证收益，稳赚不赔").assertExists()
    }

    @Test fun deleteMovesRecordingToTrash() {
        upload("visit.txt")
        openDetail("visit.txt")
        compose.onNodeWithContentDescription("删除").performClick()
        // The first 删除 is the toolbar icon; this one is the confirm button with that text.
        compose.onNodeWithText("删除").performClick()
        waitForText("共 0 条录音")
        assertNotNull(server.state.recordings[0].deletedAt)
    }

    @Test fun speakerVoiceprintIsExtractedEnabledAndNamesTheSpeaker() {
        upload("visit.txt")
        openDetail("visit.txt")
        waitForText("你好，这个多少钱？")
        compose.onNodeWithContentDescription("提取声纹").performClick()
        // In extract mode, tapping a segment picks its speaker; the customer's line gives 说话人1.
        compose.onNodeWithText("你好，这个多少钱？").performClick()
        waitForText("提取声纹：说话人1")
        compose.onNodeWithText("声纹名称").performTextInput("王先生")
        compose.onNodeWithText("提取").performClick()
        // Enabled, then transcribed again with voiceprints: the speaker takes the role's name.
        waitForText("王先生  0:00", substring = true)
        val vp = server.state.voiceprints.single()
        assertEquals(1, vp.isActive)
        // The voiceprint belongs to the signed-in user.
        assertEquals(server.state.findUser("zhangwei").id, vp.userId)
    }
}
