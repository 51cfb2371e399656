/*
 * Recording on a virtual device against the backend stand-in: the 设备 tab opens the first
 * virtual device's page, recording starts the foreground service, stopping uploads the slice,
 * which the stand-in keeps as a recording of that device, and the picker switches to the other
 * virtual device. The microphone is Robolectric's shadow (ShadowMicrophone); Robolectric records a
 * started service without running it, so the test hands the app's service intents to the service
 * as Android would. Devices are added and recordings read through the stand-in's own endpoints.
 */
package com.dallaria.wetalk

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dallaria.wetalk.ui.virtualdevice.VirtualRecordService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

@Config(shadows = [ShadowMicrophone::class])
class VirtualDeviceRecordTest : AppTest() {
    override val effectContext get() = kotlinx.coroutines.Dispatchers.Main

    /** A call to the stand-in with the app's session, as the app makes it. */
    private fun api(method: String, path: String, json: String? = null): JsonObject {
        val token = synchronized(server.state) { server.state.sessions.keys.single() }
        val request = Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer $token")
            .method(method, json?.toRequestBody("application/json".toMediaType())).build()
        return JsonParser.parseString(OkHttpClient().newCall(request).execute().body!!.string()).asJsonObject
    }

    private fun addVirtualDevice() = api("POST", "api/devices/manage", "{\"is_virtual\":1}")["device_no"].asString

    /** The intent the app last started a service with. */
    private fun startedServiceIntent(): Intent {
        compose.waitForIdle()
        return shadowOf(context as Application).nextStartedService
    }

    @Test fun recordStopUploadsSliceAsRecordingAndPickerSwitchesDevice() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        launchSignedIn()
        waitForText("我的")
        val first = addVirtualDevice()
        val second = addVirtualDevice()
        compose.onNodeWithText("设备").performClick()
        waitForText(first)
        waitForText("账号 · 张伟")

        compose.onNodeWithText("开始录音").performClick()
        val service: ServiceController<VirtualRecordService> =
            Robolectric.buildService(VirtualRecordService::class.java, startedServiceIntent()).create().startCommand(0, 1)
        waitForText("停止录音")
        compose.onNodeWithText("停止录音").performClick()
        service.withIntent(startedServiceIntent()).startCommand(0, 2)
        waitForText("上传完成")
        val recording = api("GET", "api/recordings")["items"].asJsonArray.single().asJsonObject
        assertEquals(first, recording["device_no"].asString)
        assertEquals(32_000, recording["file_size"].asInt)

        compose.onNodeWithText("点击切换设备").performClick()
        compose.onNode(hasText(second) and hasAnyAncestor(isDialog())).performClick()
        waitForText(second)
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(first)).fetchSemanticsNodes().isEmpty() }
    }
}
