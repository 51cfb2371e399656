/*
 * Binds the voiceprints screen (声纹管理, opened from the profile page) to navigation: its back
 * button pops the back stack.
 */
package com.dallaria.wetalk

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.dallaria.wetalk.ui.voiceprints.VoiceprintsScreen

@Composable
internal fun VoiceprintsRoute(navController: NavHostController) {
    VoiceprintsScreen(onBack = PopBackAction(navController))
}
