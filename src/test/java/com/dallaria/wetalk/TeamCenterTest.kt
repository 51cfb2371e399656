/*
 * The team center against the backend stand-in: the owner creates a team, invites a registered
 * user by phone (a malformed phone is refused without a request), the invitee accepts, the owner
 * makes them leader and buys a team package (pay QR shown, order stays unpaid); a member accepts
 * an invitation in the app and leaves. Also helpers shared with the packages, stats, devices and
 * profile tests.
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.dallaria.wetalk.stub.StubServer
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** AppTest with the helpers the team, packages and stats tests share. */
abstract class TeamFeatureTest : AppTest() {
    /** 我的 → the entry. */
    fun openFromProfile(entry: String) {
        waitForText("我的")
        compose.onNodeWithText("我的").performClick()
        waitForText(entry)
        compose.onNodeWithText(entry).performScrollTo().performClick()
    }

    fun noText(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    /** A device's upload of [seconds] of audio (a second is 16 000 bytes to the recognition stand-in). */
    fun upload(user: String, seconds: Int, team: String = "", name: String = "a.wav") {
        val token = server.state.sessions.entries.first { it.value.username == user }.key
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("device_no", "V0001")
            .addFormDataPart("file", name, ByteArray(seconds * 16_000).toRequestBody("audio/wav".toMediaType())).build()
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "api/upload$team")
            .header("Authorization", "Bearer $token").post(body).build()).execute().close()
    }

    /** What another seeded user's own phone would send to the stand-in; the reply's JSON. */
    fun callAs(user: String, password: String, method: String, path: String, body: String? = null): JsonObject {
        fun send(b: Request.Builder) = StubServer.GSON.fromJson(OkHttpClient().newCall(b.build()).execute().body!!.string(), JsonObject::class.java)
        val json = "application/json".toMediaType()
        val token = send(Request.Builder().url(server.baseUrl() + "api/app/login")
            .post("""{"username":"$user","password":"$password"}""".toRequestBody(json)))["token"].asString
        return send(Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer $token")
            .method(method, body?.toRequestBody(json) ?: if (method == "GET") null else "".toRequestBody(json)))
    }
}

class TeamCenterTest : TeamFeatureTest() {

    @Test fun ownerCreatesInvitesPromotesAndBuysForTeam() {
        launchSignedIn()
        openFromProfile("团队中心")
        waitForText("创建团队")
        compose.onNodeWithText("团队名称").performTextInput("朝阳一队")
        // 创建 is disabled until the overview has loaded.
        compose.waitUntil(5_000) { runCatching { compose.onNodeWithText("创建").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("创建").performClick()
        waitForText("团队长")
        val team = server.state.teams.single()
        assertEquals("owner", team.roleOf(1))

        compose.onNodeWithText("朝阳一队").performClick()
        waitForText("邀请成员")
        compose.onNodeWithText("手机号").performTextInput("1390013900")
        compose.onNodeWithText("邀请").performClick()
        waitForText("手机号格式不正确，请输入 11 位手机号")
        assertTrue(server.state.invitations.isEmpty())
        compose.onNodeWithText("手机号").performTextInput("0")
        compose.onNodeWithText("邀请").performClick()
        waitForText("邀请已发送")

        callAs("lina", "wetalk456", "POST", "api/invitations/${server.state.invitations.single().id}/accept")
        compose.onNodeWithContentDescription("刷新").performClick()
        waitForText("李娜")
        compose.onNodeWithText("设为领导").performClick()
        waitForText("取消领导")
        assertEquals("leader", team.roleOf(2))

        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("购买"))
        compose.onAllNodes(hasText("购买")).onFirst().performClick()
        waitForText("微信扫码支付")
        val order = server.state.orders.single()
        assertEquals(listOf("team", "1", "pending"), listOf(order.orderType, "${order.teamId}", order.status))
        compose.onNodeWithText("关闭").performClick()
        compose.waitUntil(5_000) { noText("微信扫码支付") }
    }

    @Test fun memberAcceptsInvitationInAppAndLeaves() {
        callAs("zhangwei", "wetalk123", "POST", "api/teams", """{"name":"朝阳一队"}""")
        callAs("zhangwei", "wetalk123", "POST", "api/teams/1/invitations", """{"phone":"13900139000"}""")
        launchSignedIn("lina", "wetalk456")
        openFromProfile("团队中心")
        waitForText("邀请你加入「朝阳一队」")
        compose.onNodeWithText("接受").performClick()
        waitForText("成员")
        val team = server.state.teams.single()
        assertEquals("member", team.roleOf(2))

        compose.onNodeWithText("朝阳一队").performClick()
        waitForText("退出团队")
        assertTrue(noText("设为领导"))
        compose.onNodeWithText("退出团队").performClick()
        waitForText("暂未加入任何团队")
        assertNull(team.member(2))
    }
}
