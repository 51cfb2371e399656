/*
 * A no-argument callback that makes the profile route the new root of the back stack.
 */
package com.dallaria.wetalk

import androidx.navigation.NavHostController

import com.dallaria.wetalk.navigation.Screen

class ProfileAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Profile.route) {
            // Pops up to and including the start destination, or the recordings route when the
            // graph has none; launchSingleTop stops a second profile copy.
            popUpTo(navController.graph.startDestinationRoute ?: Screen.Recordings.route) {
                inclusive = true
            }
            launchSingleTop = true
        }
    }
}
