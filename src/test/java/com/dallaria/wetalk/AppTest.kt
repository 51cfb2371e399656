/*
 * Base of the app's Robolectric tests: each test gets a fresh backend stand-in on a free local
 * port, seeded from stubs/seed.json, with the app pointed at it through the wetalk.server
 * property, and no saved session. Tests launch MainActivity as Android does, optionally after
 * signing a seeded user in through the stand-in, and wait on what the screen shows.
 */
package com.dallaria.wetalk

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dallaria.wetalk.stub.StubServer
import com.dallaria.wetalk.util.TokenManager
import java.nio.file.Path
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode

@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    /**
     * Where composition effects run. Tests through the 设备 tab take the main thread, as on a
     * device: the shell navigates from a coroutine that resumes after a network call.
     */
    open val effectContext: CoroutineContext get() = EmptyCoroutineContext

    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effectContext)

    lateinit var server: StubServer
    private var scenario: ActivityScenario<MainActivity>? = null
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun startServer() {
        server = StubServer.start(0, Path.of("stubs/seed.json"))
        System.setProperty("wetalk.server", server.baseUrl().removeSuffix("/"))
        // DataStore outlives a test's application in this JVM: start each test logged out.
        runBlocking { TokenManager(context).clearToken() }
    }

    @After fun stopServer() {
        scenario?.close()
        server.stop()
    }

    /** Starts the app; a running one ends first, as on a restart. */
    fun launch() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Signs a seeded user in through the stand-in and saves the session, as a login would. */
    fun launchSignedIn(username: String = "zhangwei", password: String = "wetalk123") {
        val body = """{"username":"$username","password":"$password"}""".toRequestBody("application/json".toMediaType())
        val json = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "api/app/login").post(body).build())
            .execute().body!!.string()
        val token = StubServer.GSON.fromJson(json, com.google.gson.JsonObject::class.java)["token"].asString
        runBlocking { TokenManager(context).saveToken(token) }
        launch()
    }

    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
