/*
 * Shows the trash screen; its only wired action is back, which pops one entry off the shared
 * navigation back stack.
 */
package com.dallaria.wetalk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class TrashDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        com.dallaria.wetalk.ui.trash.TrashScreen(
            onBackClick = { navController.popBackStack() }
        )
    }
}
