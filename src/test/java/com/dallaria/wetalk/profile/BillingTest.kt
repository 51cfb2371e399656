/*
 * 消耗记录 (我的 → 消耗记录) against the backend stand-in. Transcribed recordings are put in the
 * stand-in's state with their transcript, as a transcription leaves them: the summary counts and
 * prices all of them, and the list loads its second page when its last row is reached.
 */
package com.dallaria.wetalk.profile

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import com.dallaria.wetalk.AppTest
import com.dallaria.wetalk.stub.State
import org.junit.Test

class BillingTest : AppTest() {

    @Test fun summaryTotalsAndSecondPage() {
        // 25 recordings of 6 minutes: 2.5 hours at 2 yuan; one untranscribed is not billed.
        for (i in 0..25) {
            server.state.recordings.add(State.Recording().apply {
                eventId = "e$i"
                userId = 1
                deviceNo = "DEV%02d".format(i)
                seconds = 360
                startTime = "2026-12-01 10:%02d:00".format(i)
                if (i < 25) segments = listOf(State.Segment().apply { text = "转写文本" })
            })
        }
        openProfileEntry("消耗记录")
        waitForText("25 条")
        compose.onNodeWithText("¥5.00").assertExists()
        // Newest first: DEV24 opens the list, DEV00 is on the second page of 20.
        waitForText("DEV24")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(19)
        compose.waitUntil(5_000) {
            compose.onNode(hasScrollToIndexAction()).fetchSemanticsNode().children.isNotEmpty() &&
                runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(24) }.isSuccess
        }
        waitForText("DEV00")
    }
}
