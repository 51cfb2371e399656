/*
 * Navigation options that pop back to the graph start with state saved, avoid a duplicate top
 * entry and restore any state saved earlier for the target.
 */
package com.dallaria.wetalk

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import com.dallaria.wetalk.navigation.Screen

internal class VirtualDeviceRecordNavOptions(
    private val navController: NavHostController,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        // Fall back to the recordings screen when the graph has no start route
        options.popUpTo(navController.graph.startDestinationRoute ?: Screen.Recordings.route) {
            saveState = true
        }
        options.launchSingleTop = true
        options.restoreState = true
    }
}
