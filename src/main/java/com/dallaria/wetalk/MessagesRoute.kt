/*
 * Binds the inbox and the send page to navigation: back pops, a message naming a recording opens
 * its detail route, and the send button (only when canSend) pushes the send_message route through
 * SendMessageAction.
 */
package com.dallaria.wetalk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.messages.MessagesScreen
import com.dallaria.wetalk.ui.messages.SendMessageScreen

@Composable
internal fun MessagesRoute(canSend: Boolean, navController: NavHostController) {
    val sendAction = remember(navController) { SendMessageAction(navController) }
    MessagesScreen(
        onBack = { navController.popBackStack() },
        onSendClick = if (canSend) sendAction else null,
        onOpenRecording = { id -> navController.navigate(Screen.RecordingDetail.createRoute(id)) },
    )
}

/** isTeamManager makes the send page force the internal message type. */
@Composable
internal fun SendMessageRoute(isTeamManager: Boolean, navController: NavHostController) {
    SendMessageScreen(onBack = { navController.popBackStack() }, isTeamManager = isTeamManager)
}
