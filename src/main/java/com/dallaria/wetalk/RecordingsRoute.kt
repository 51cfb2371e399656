/*
 * Binds the recordings screens' callbacks to navigation: tapping an event opens its detail route
 * by id, the messages callback is supplied only when canMessages is true, and the detail route
 * reads its eventId and goes back by popping.
 */
package com.dallaria.wetalk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.recordings.RecordingDetailScreen
import com.dallaria.wetalk.ui.recordings.RecordingsScreen

@Composable
internal fun AnimatedContentScope.RecordingsRoute(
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

/**
 * The entry being composed is the current one when the route first composes, so its eventId
 * argument is read then and kept.
 */
@Composable
internal fun AnimatedContentScope.RecordingDetailRoute(navController: NavHostController) {
    val eventId = remember { navController.currentBackStackEntry?.arguments?.getString("eventId").orEmpty() }
    RecordingDetailScreen(eventId = eventId, onBack = { navController.popBackStack() })
}
