/*
 * The way into this feature's pages in the tests: zhangwei signed in, the 我的 tab, one entry.
 */
package com.dallaria.wetalk.profile

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dallaria.wetalk.AppTest

internal fun AppTest.openProfileEntry(title: String, signIn: Boolean = true) {
    if (signIn) launchSignedIn() else launch()
    waitForText("我的")
    compose.onNodeWithText("我的").performClick()
    compose.onNodeWithText(title).performScrollTo().performClick()
}
