/*
 * The devices page and the GPS track against the backend stand-in: add a virtual device, change
 * its colour, upload an audio file to it (through Robolectric's picker) that becomes a recording,
 * and delete it; the team chip lists the team's devices and stays chosen on the next start; a
 * physical device (made through the stand-in's device side) opens its track on the latest day with
 * points, a chosen day without points says so, and points older than the 7-day search are not
 * found.
 */
package com.dallaria.wetalk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DevicesTest : TeamFeatureTest() {
    override val effectContext get() = kotlinx.coroutines.Dispatchers.Main

    /** The 设备 tab opens the devices page while the space has no virtual device. */
    private fun openDevices() {
        waitForText("设备")
        compose.onNodeWithText("设备").performClick()
        waitForText("设备管理")
    }

    @Test fun addVirtualDeviceRecolourUploadAndDelete() {
        launchSignedIn()
        openDevices()
        // The add button shows once the scopes have loaded; 暂无设备 may show before that.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("新增设备").fetchSemanticsNodes().isNotEmpty() }
        waitForText("暂无设备")

        compose.onNodeWithContentDescription("新增设备").performClick()
        compose.waitUntil(10_000) { synchronized(server.state) { server.state.devicePreviews.isNotEmpty() } }
        val no = synchronized(server.state) { server.state.devicePreviews.values.first().deviceNo }
        waitForText(no)
        // The dialogs scroll on Robolectric's small screen, hence performScrollTo.
        compose.onNodeWithText("添加").performScrollTo().performClick()
        waitForText("添加成功：$no")
        waitForText("设备 $no")
        assertEquals(1, server.state.device(no).isVirtual)

        // Swatches are the dialog's clickables without text: default silver, then #000000.
        compose.onNodeWithContentDescription("编辑").performClick()
        waitForText("编辑设备")
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()) and !hasText("", substring = true))[1].performClick()
        compose.onNodeWithContentDescription("#000000").assertExists()
        compose.onNodeWithText("保存").performScrollTo().performClick()
        waitForText("更新成功")
        assertEquals("#000000", server.state.device(no).color)

        // Robolectric's picker: the test answers its intent with a registered content stream.
        val uri = Uri.parse("content://wetalk.test/visit")
        shadowOf(context.contentResolver).registerInputStream(uri, "客户: 你好\n".byteInputStream())
        compose.onNodeWithContentDescription("上传").performClick()
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The picker takes one MIME type; a comma-joined list would match no file.
        assertEquals("audio/*", picker.intent.type)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitForText("确定要将音频文件上传到设备 $no 吗？")
        compose.onNodeWithText("上传").performClick()
        waitForText("上传成功")

        compose.onNodeWithContentDescription("编辑").performClick()
        compose.onNodeWithText("删除").performScrollTo().performClick()
        waitForText("删除设备")
        compose.onNode(hasText("删除") and isEnabled()).performClick()
        waitForText("暂无设备")
        assertTrue(server.state.devices.isEmpty())
        // The upload's recording outlives the device: the next start lists it under 录音, by its
        // file name (the picker gave none, so the app's fallback) and device number.
        launch()
        waitForText("audio_", substring = true)
        waitForText(no, substring = true)
    }

    @Test fun scopeChipShowsTheTeamsDevicesAndIsRemembered() {
        callAs("zhangwei", "wetalk123", "POST", "api/teams", """{"name":"朝阳一队"}""")
        server.state.addPhysicalDevice(1, 0, "G0000000001")
        server.state.addPhysicalDevice(1, 1, "G0000000002")
        launchSignedIn()
        openDevices()
        waitForText("设备 G0000000001")
        compose.onNodeWithText("朝阳一队").performClick()
        waitForText("设备 G0000000002")
        assertTrue(noText("设备 G0000000001"))
        launch()
        openDevices()
        waitForText("设备 G0000000002")
        assertTrue(noText("设备 G0000000001"))
    }

    private fun physicalDeviceWithPointOn(day: LocalDate, vararg hours: Int) {
        val st = server.state
        st.addPhysicalDevice(st.findUser("zhangwei").id, 0, "G0000000001")
        hours.forEach { h -> st.reportGps("G0000000001", 39.9 + h / 100.0, 116.4, "北京市", "朝阳门外大街", "$day %02d:00:00".format(h)) }
        launchSignedIn()
        openDevices()
        waitForText("设备 G0000000001")
        compose.onNodeWithContentDescription("地图").performClick()
    }

    @Test fun gpsTrackOpensOnLatestDayWithPointsAndEmptyDaySaysSo() {
        val day = LocalDate.now().minusDays(2)
        physicalDeviceWithPointOn(day, 9, 10, 11)
        waitForText("3 个定位点")
        compose.onNodeWithText(day.toString()).assertExists()
        compose.onAllNodesWithText("北京市 · 朝阳门外大街")[0].assertExists()

        // The picker's text mode takes the day as MMddyyyy digits (Robolectric's en-US locale).
        compose.onNodeWithContentDescription("选择日期").performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(day.plusDays(1).format(DateTimeFormatter.ofPattern("MMddyyyy")))
        compose.onNodeWithText("确定").performClick()
        waitForText("当天无记录")
        compose.onNodeWithText(day.plusDays(1).toString()).assertExists()
    }

    @Test fun gpsSearchStopsAfterSevenDays() {
        physicalDeviceWithPointOn(LocalDate.now().minusDays(7), 9)
        waitForText("近7天无定位记录")
    }
}
