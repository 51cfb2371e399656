/*
 * Shows the team center screen and wires its back action to pop the shared navigation back stack,
 * returning to the previous destination.
 */
package com.dallaria.wetalk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class TeamCenterDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        com.dallaria.wetalk.ui.team.TeamCenterScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}
