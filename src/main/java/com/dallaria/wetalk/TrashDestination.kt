/*
 * Shows the trash screen; its only wired action is back, which pops one entry off the shared
 * navigation back stack. TrashRoute binds it to MainNavGraph's trash destination.
 */
package com.dallaria.wetalk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dallaria.wetalk.navigation.Screen
import com.dallaria.wetalk.ui.trash.TrashScreen

class TrashDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        TrashScreen(
            onBack = { navController.popBackStack() }
        )
    }
}

/** The trash destination as MainNavGraph calls it; the entry is looked up by route. */
@Composable
internal fun AnimatedContentScope.TrashRoute(navController: NavHostController) {
    val entry = remember(navController) { navController.getBackStackEntry(Screen.Trash.route) }
    TrashDestination(navController)(this, entry)
}
