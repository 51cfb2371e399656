/*
 * 声纹管理 against the backend stand-in: a role is created inactive, gets a sample from the file
 * picker (Robolectric's stand-in, answered with a file), is turned on and deleted; a sample is
 * recorded in the app (the microphone is Robolectric's shadow MediaRecorder, see ShadowMicrophone)
 * and uploaded; turning on a role without a sample is refused and the status
 * filter, applied in the app, hides it.
 */
package com.dallaria.wetalk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class VoiceprintsTest : AppTest() {

    private fun openVoiceprints() {
        launchSignedIn()
        waitForText("我的")
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("声纹管理").performScrollTo().performClick()
        // substring = true matches any text that contains 暂无声纹, so the wait ends once the empty
        // list has loaded.
        waitForText("暂无声纹", substring = true)
    }

    private fun clickInDialog(text: String) =
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    private fun createCustomerRole(name: String) {
        compose.onNodeWithContentDescription("新建声纹").performClick()
        compose.onNodeWithText("名称").performTextInput(name)
        clickInDialog("客户")
        clickInDialog("创建")
        waitForText(name)
    }

    @Test fun createUploadSampleTurnOnAndDelete() {
        openVoiceprints()
        createCustomerRole("王女士")
        waitForText("声纹角色「王女士」已创建", substring = true)
        val role = server.state.voiceprints.single()
        assertEquals(0, role.isActive)
        waitForText("客户 · 已停用")

        // The system file picker is Robolectric's stand-in: answer it with a file.
        val sample = File(context.cacheDir, "sample.wav").apply { writeBytes(ByteArray(48_000) { it.toByte() }) }
        compose.onNodeWithText("上传").performClick()
        compose.waitForIdle()
        // Robolectric records the picker launch on the activity rather than showing one, so the
        // resumed activity, expected to be the only one, is the one that holds it.
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Handing back RESULT_OK with the file's Uri plays the picker's answer, and the app then
        // uploads that file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(sample)))
        // 48 000 bytes at 16 000 bytes a second is the 3.0 秒 shown.
        waitForText("音频样本 3.0 秒")
        assertArrayEquals(sample.readBytes(), role.audio)

        // The role's switch is expected to be the only toggleable node on the page.
        compose.onNode(isToggleable()).performClick()
        waitForText("客户 · 已启用")
        assertEquals(1, role.isActive)

        compose.onNodeWithText("删除").performClick()
        clickInDialog("删除")
        waitForText("暂无声纹", substring = true)
        assertTrue(server.state.voiceprints.isEmpty())
    }

    /**
     * ShadowMicrophone leaves 32 000 bytes when a take stops, which is 2.0 秒 at 16 000 bytes a
     * second.
     */
    @Config(shadows = [ShadowMicrophone::class])
    @Test fun recordSampleWithShadowMicrophoneAndUpload() {
        // The permission is granted up front, so starting a recording in the dialog meets no
        // permission request.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openVoiceprints()
        createCustomerRole("李先生")
        compose.onNodeWithText("录制").performClick()
        clickInDialog("开始录音")
        waitForText("停止录音")
        clickInDialog("停止录音")
        waitForText("重录")
        clickInDialog("上传")
        waitForText("音频样本 2.0 秒")
        assertEquals(32_000, server.state.voiceprints.single().audio.size)
    }

    @Test fun turnOnWithoutSampleIsRefusedAndStatusFilterHidesIt() {
        openVoiceprints()
        createCustomerRole("赵经理")
        compose.onNode(isToggleable()).performClick()
        // The role has no audio yet, so switching it on is refused and isActive stays 0.
        waitForText("请先上传或录制音频后再启用")
        assertEquals(0, server.state.voiceprints.single().isActive)
        // The status filter runs in the app: 已启用 leaves the inactive role out, and 已停用 shows it
        // again.
        compose.onNodeWithText("已启用").performClick()
        waitForText("暂无声纹", substring = true)
        compose.onNodeWithText("已停用").performClick()
        waitForText("客户 · 已停用")
    }
}
