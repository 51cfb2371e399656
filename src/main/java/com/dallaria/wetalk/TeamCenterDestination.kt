/*
 * Shows the team center screen and wires its back action to pop the shared navigation back stack,
 * returning to the previous destination.
 */
package com.dallaria.wetalk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallaria.wetalk.ui.team.TeamCenterScreen

class TeamCenterDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        TeamCenterScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}

/**
 * MainNavGraph's team center entry. It has no scope or back-stack entry to hand the destination
 * above, whose body reads neither, so it shows the same screen with the same back action.
 */
@Composable
internal fun TeamCenterRoute(navController: NavHostController) {
    TeamCenterScreen(
        onBackClick = remember(navController) { PopBackAction(navController) }
    )
}
