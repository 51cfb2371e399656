/*
 * Binds the recordings screen's callbacks to navigation: tapping an event opens its detail route
 * by id, and the messages callback is supplied only when canMessages is true.
 */
package com.dallaria.wetalk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.recordings.RecordingsScreen

@Composable
private fun AnimatedContentScope.RecordingsRoute(
    backStackEntry: NavBackStackEntry,
    canMessages: Boolean,
    navController: NavHostController,
) {
    RecordingsScreen(
        onEventClick = { id -> navController.navigate(Screen.RecordingDetail.createRoute(id)) },
        onMessagesClick = if (canMessages) {
            {
                navController.navigate(Screen.Messages.route)
            }
        } else {
            null
        },
    )
}
