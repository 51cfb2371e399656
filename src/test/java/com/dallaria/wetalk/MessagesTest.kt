/*
 * Messages against the backend stand-in: a team leader sends a message to one chosen member and
 * finds it in the sent history; a member's inbox marks unread messages, opening one marks it read
 * and the unread count drops, 全部已读 reads the rest, and one naming a recording opens that
 * recording; sending to chosen members with none chosen is refused before any request. The team
 * and messages are put in the stand-in's state, and the workspace the app works in is set as the
 * workspace switcher sets it.
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dallaria.wetalk.data.workspace.Workspace
import com.dallaria.wetalk.stub.State
import com.dallaria.wetalk.util.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessagesTest : AppTest() {

    /** Team 1: 张伟 (user 1) leads it and 李娜 (user 2) is a member. */
    private fun team() {
        server.state.teams += State.Team().apply {
            id = 1
            name = "朝阳团队"
            members += State.Member().apply { userId = 1; role = "leader" }
            members += State.Member().apply { userId = 2 }
        }
    }

    private fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    /** 我的 → 消息通知. */
    private fun openInbox() {
        waitForText("我的")
        tap("我的")
        waitForText("消息通知")
        // The profile page scrolls; the entry may sit below its fold.
        compose.onAllNodesWithText("消息通知").onFirst().performScrollTo().performClick()
    }

    private fun openSendPageAsLeader() {
        team()
        TokenManager(context).setActiveWorkspaceSync(Workspace.Team(1, "朝阳团队", "leader"))
        launchSignedIn()
        openInbox()
        waitForText("暂无消息")
        compose.onNodeWithContentDescription("发送消息").performClick()
        waitForText("接收范围")
        tap("选择成员")
        waitForText("李娜")
    }

    private fun send() = compose.onNode(hasText("发送消息") and hasClickAction()).performScrollTo().performClick()

    @Test fun leaderSendsToOneMemberAndSeesItInSentHistory() {
        openSendPageAsLeader()
        tap("李娜")
        compose.onNodeWithText("输入消息标题").performTextInput("晨会通知")
        compose.onNodeWithText("输入消息内容").performTextInput("明天九点开会")
        send()
        waitForText("消息已发送 (1人)")
        synchronized(server.state) {
            assertEquals(mapOf(2 to false), server.state.messages.single().read)
            assertEquals("internal", server.state.messages.single().messageType)
        }
        tap("已发送")
        waitForText("晨会通知")
        compose.onNodeWithText("接收: 李娜").assertExists()
    }

    @Test fun choosingMembersWithNoneChosenIsRefusedBeforeSending() {
        openSendPageAsLeader()
        compose.onNodeWithText("输入消息标题").performTextInput("晨会通知")
        compose.onNodeWithText("输入消息内容").performTextInput("明天九点开会")
        send()
        waitForText("请选择接收消息的成员")
        assertTrue(server.state.messages.isEmpty())
    }

    @Test fun memberOpensUnreadMessageThenReadsAll() {
        team()
        listOf("晨会通知", "周报提醒").forEachIndexed { i, t ->
            server.state.messages += State.Message().apply {
                id = i + 1; senderId = 1; title = t; content = "内容$i"; createdAt = State.now(); read[2] = false
            }
        }
        launchSignedIn("lina", "wetalk456")
        openInbox()
        waitForText("2 条未读")
        tap("晨会通知")
        waitForText("1 条未读")
        synchronized(server.state) { assertEquals(true, server.state.messages[0].read[2]) }
        tap("全部已读")
        waitForText("0 条未读")
        synchronized(server.state) { assertTrue(server.state.messages.all { it.read[2] == true }) }
    }

    @Test fun messageNamingRecordingOpensItsDetail() {
        server.state.recordings += State.Recording().apply {
            eventId = "e1"; deviceNo = "V001"; userId = 2; fileName = "门店录音.m4a"; startTime = State.now()
        }
        server.state.messages += State.Message().apply {
            id = 1; senderId = 1; title = "违规提醒"; eventId = "e1"; createdAt = State.now(); read[2] = false
        }
        launchSignedIn("lina", "wetalk456")
        openInbox()
        waitForText("违规提醒")
        tap("违规提醒")
        waitForText("分段详情")
        synchronized(server.state) { assertEquals(true, server.state.messages[0].read[2]) }
    }
}
