/*
 * The team center against the backend stand-in: the owner creates a team, invites a second
 * registered user by phone (a malformed phone is refused without a request), the invitee accepts
 * and the owner makes them leader; the owner buys a package for the team and gets the pay QR code
 * while the order stays unpaid; a member accepts an invitation in the app and leaves the team.
 * Also the shared helpers of the team/packages/stats tests: opening a profile entry, and a request
 * to the stand-in as another user (what that user's own phone would send).
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dallaria.wetalk.stub.StubServer
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Opens a profile entry (我的 → entry). */
fun AppTest.openFromProfile(entry: String) {
    waitForText("我的")
    compose.onNodeWithText("我的").performClick()
    waitForText(entry)
    compose.onNodeWithText(entry).performScrollTo().performClick()
}

/** A request to the stand-in as the given seeded user; answers the reply's JSON. */
fun AppTest.callAs(user: String, password: String, method: String, path: String, body: String? = null): JsonObject {
    val http = OkHttpClient()
    fun send(req: Request) = http.newCall(req).execute().body!!.string()
    val json = "application/json".toMediaType()
    val login = send(Request.Builder().url(server.baseUrl() + "api/app/login")
        .post("""{"username":"$user","password":"$password"}""".toRequestBody(json)).build())
    val token = StubServer.GSON.fromJson(login, JsonObject::class.java)["token"].asString
    val req = Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer $token")
        .method(method, body?.toRequestBody(json) ?: if (method == "GET") null else "".toRequestBody(json)).build()
    return StubServer.GSON.fromJson(send(req), JsonObject::class.java)
}

class TeamCenterTest : AppTest() {

    @Test fun ownerCreatesTeamInvitesByPhoneAndMakesMemberLeader() {
        launchSignedIn()
        openFromProfile("团队中心")
        waitForText("创建团队")
        compose.onNodeWithText("团队名称").performTextInput("朝阳一队")
        compose.onNodeWithText("创建").performClick()
        waitForText("团队长")
        val team = server.state.teams.single()
        assertEquals("owner", team.roleOf(1))

        compose.onNodeWithText("朝阳一队").performClick()
        waitForText("邀请成员")
        // Ten digits: refused in the app, nothing reaches the stand-in.
        compose.onNodeWithText("手机号").performTextInput("1390013900")
        compose.onNodeWithText("邀请").performClick()
        waitForText("手机号格式不正确，请输入 11 位手机号")
        assertTrue(server.state.invitations.isEmpty())
        compose.onNodeWithText("手机号").performTextInput("0")
        compose.onNodeWithText("邀请").performClick()
        waitForText("邀请已发送")
        assertEquals("13900139000", server.state.invitations.single().phone)

        // 李娜 accepts on her own phone; the owner reloads the team.
        callAs("lina", "wetalk456", "POST", "api/invitations/${server.state.invitations.single().id}/accept")
        compose.onNodeWithContentDescription("刷新").performClick()
        waitForText("李娜")
        compose.onNodeWithText("设为领导").performClick()
        waitForText("取消领导")
        assertEquals("leader", team.roleOf(2))
    }

    @Test fun ownerBuysTeamPackageAndGetsPayQrWhileOrderStaysUnpaid() {
        callAs("zhangwei", "wetalk123", "POST", "api/teams", """{"name":"朝阳一队","contact_phone":"13800138000"}""")
        launchSignedIn()
        openFromProfile("团队中心")
        waitForText("朝阳一队")
        compose.onNodeWithText("朝阳一队").performClick()
        waitForText("购买团队套餐")
        compose.onAllNodes(androidx.compose.ui.test.hasText("购买")).onFirst().performScrollTo().performClick()
        waitForText("微信扫码支付")
        val order = server.state.orders.single()
        assertEquals(listOf("team", "1", "pending"), listOf(order.orderType, "${order.teamId}", order.status))
        assertTrue(order.codeUrl.startsWith("weixin://wxpay/bizpayurl"))
        compose.onNodeWithText("关闭").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("微信扫码支付")).fetchSemanticsNodes().isEmpty() }
        assertEquals("pending", order.status)
    }

    @Test fun memberAcceptsInvitationInAppAndLeaves() {
        callAs("zhangwei", "wetalk123", "POST", "api/teams", """{"name":"朝阳一队","contact_phone":"13800138000"}""")
        callAs("zhangwei", "wetalk123", "POST", "api/teams/1/invitations", """{"phone":"13900139000"}""")
        launchSignedIn("lina", "wetalk456")
        openFromProfile("团队中心")
        waitForText("邀请你加入「朝阳一队」")
        compose.onNodeWithText("接受").performClick()
        waitForText("朝阳一队")
        val team = server.state.teams.single()
        assertEquals("member", team.roleOf(2))

        compose.onNodeWithText("朝阳一队").performClick()
        waitForText("退出团队")
        // A member gets no role or removal buttons.
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("设为领导")).fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("退出团队").performClick()
        waitForText("已退出团队")
        assertNull(team.member(2))
        waitForText("暂未加入任何团队")
    }
}
