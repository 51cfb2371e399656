/*
 * The trash (我的 → 回收站) against the backend stand-in. The recordings are put in the stand-in's
 * state already soft-deleted, as the recording detail's delete leaves them: one is restored, the
 * other deleted for good after its confirmation; clearing empties only the user's own trash.
 */
package com.dallaria.wetalk.profile

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dallaria.wetalk.AppTest
import com.dallaria.wetalk.stub.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class TrashTest : AppTest() {

    private fun trashed(id: String, userId: Int = 1, deletedAt: String? = "2099-01-01 10:00:00") =
        State.Recording().apply {
            eventId = id
            this.userId = userId
            fileName = "$id.m4a"
            seconds = 65
            startTime = "2026-12-01 09:00:00"
            this.deletedAt = deletedAt
        }.also { server.state.recordings.add(it) }

    private fun confirm(text: String) =
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog()) and
            androidx.compose.ui.test.hasClickAction()).performClick()

    @Test fun restoreOneDeleteOtherForGood() {
        val kept = trashed("会议甲", deletedAt = "2099-01-02 10:00:00")
        trashed("会议乙")
        openProfileEntry("回收站")
        waitForText("会议乙")
        // Newest deletion first: 会议甲's card comes first.
        compose.onAllNodesWithText("恢复")[0].performClick()
        compose.waitUntil(5_000) { kept.deletedAt == null && compose.onAllNodesWithText("彻底删除").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("彻底删除").performClick()
        confirm("彻底删除")
        waitForText("回收站是空的")
        assertEquals(listOf(kept), server.state.recordings)
    }

    @Test fun clearEmptiesOnlyOwnTrash() {
        trashed("a")
        trashed("b")
        val live = trashed("c", deletedAt = null)
        val others = trashed("d", userId = 2)
        openProfileEntry("回收站")
        waitForText("b")
        compose.onNodeWithText("清空").performClick()
        confirm("确认清空")
        waitForText("回收站是空的")
        assertEquals(listOf(live, others), server.state.recordings)
        // With nothing left, clearing is not offered.
        assertFalse(compose.onAllNodesWithText("清空").fetchSemanticsNodes().isNotEmpty())
    }
}
