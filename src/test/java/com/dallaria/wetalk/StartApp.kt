/*
 * The start command (README: ./build.sh start): launches WeTalkApplication and MainActivity under
 * Robolectric as Android does, against the server in WETALK_SERVER (the backend stand-in that
 * build.sh starts as its own process), then prints the texts on the first screen and writes a
 * PNG of it to target/start.png. Surefire leaves it out of the test run.
 */
package com.dallaria.wetalk

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        System.getenv("WETALK_SERVER")?.let { System.setProperty("wetalk.server", it) }
        ActivityScenario.launch(MainActivity::class.java)
        // Lets the first requests (the update check) answer before the screen is read.
        repeat(20) { Thread.sleep(100); compose.waitForIdle() }

        val texts = compose.onAllNodesMatching().flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        }
        println("== Screen texts:\n" + texts.filter { it.isNotBlank() }.joinToString("\n"))

        val node = compose.onRoot().fetchSemanticsNode()
        val view = (node.root as ViewRootForTest).view.rootView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: ${file.absolutePath}")
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesMatching() =
        onAllNodes(isRoot().not() or isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
}
